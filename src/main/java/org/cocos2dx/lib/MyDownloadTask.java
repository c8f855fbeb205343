/*
 * Mutable holder with no behaviour: the activity fills and reads its public fields for the target
 * file, URL, texts and force flag.
 */
package org.cocos2dx.lib;

import java.io.File;

/**
 * One download that Cocos2dxActivity queues: a resource zip or an apk update.
 */
public class MyDownloadTask {
	/**
	 * Bytes already in savefilename; a matching partial file is resumed with a Range request.
	 */
	public int m_receivedSize;
	public File savefilename;
	public String m_downloadUrl;
	public String m_downloadTitle;
	public String m_downloadDescript;
	public String m_forceDown;
}
