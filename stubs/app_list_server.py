#!/usr/bin/env python3
"""Stand-in for the app-list server that the exit screen asks for its "more apps" list.

GET /?app_id=N&category=C answers the JSON array of {app_name, url, app_img} that apps.json lists
for category C, less the app whose app_id is N; an app_img names a file in icons/, served here too.
Usage: python3 stubs/app_list_server.py [port]   (default 8086, on 127.0.0.1)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith('/icons/'):
            name = os.path.basename(url.path)
            path = os.path.join(HERE, 'icons', name)
            if not os.path.isfile(path):
                return self.send_error(404)
            with open(path, 'rb') as f:
                return self.answer(200, 'image/png', f.read())
        query = parse_qs(url.query)
        if 'app_id' not in query or 'category' not in query:
            return self.answer(400, 'application/json', b'[]')
        with open(os.path.join(HERE, 'apps.json')) as f:
            apps = json.load(f)
        host = 'http://%s/icons/' % self.headers.get('Host', '127.0.0.1:%d' % self.server.server_port)
        listed = [{'app_name': a['app_name'], 'url': a['url'], 'app_img': host + a['app_img']}
                  for a in apps
                  if a['category'] == query['category'][0] and str(a['app_id']) != query['app_id'][0]]
        self.answer(200, 'application/json', json.dumps(listed).encode())

    def answer(self, code, kind, body):
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8086
    HTTPServer(('127.0.0.1', port), Handler).serve_forever()
