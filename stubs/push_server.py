#!/usr/bin/env python3
"""Stand-in for the game's push server, which is not rebuilt here: listens on the host and port of
assets/push.properties and sends each line of its standard input to every connected client."""
import os, socket, sys, threading

settings = dict(line.strip().split("=", 1) for line in open(os.path.join(os.path.dirname(__file__), "..", "assets", "push.properties"))
                if "=" in line and not line.startswith("#"))
clients = []
server = socket.create_server((settings["host"], int(settings["port"])))

def accept():
	while True:
		client, address = server.accept()
		print("push client connected:", address, flush=True)
		clients.append(client)

threading.Thread(target=accept, daemon=True).start()
print("push server on %s:%s; each line typed here goes to every client" % (settings["host"], settings["port"]), flush=True)
for line in sys.stdin:
	for client in list(clients):
		try:
			client.sendall(line.encode("utf-8"))
		except OSError:
			clients.remove(client)
