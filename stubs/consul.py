# Consul stand-in.
import base64, json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

services, events = {}, []


class Consul(BaseHTTPRequestHandler):

    def do_GET(self):
        self.answer({'/v1/status/leader': self.headers['Host'], '/v1/catalog/services': {service['Name']: service['Tags'] for service in services.values()}, '/v1/event/list': events}[self.path.split('?')[0]])

    def do_PUT(self):
        body = self.rfile.read(int(self.headers['Content-Length']))
        path, name = self.path.split('?')[0].rsplit('/', 1)
        if path == '/v1/event/fire':
            events.append({'ID': '00000000-0000-0000-0000-%012x' % (len(events) + 1), 'Name': name, 'Payload': base64.b64encode(body).decode()})
            return self.answer(events[-1])
        if name == 'register':
            body = json.loads(body)
            services[body['ID']] = body
        else:
            services.pop(name)
        self.answer(None)

    def answer(self, value):
        self.send_response(200)
        self.send_header('X-Consul-Index', str(len(events)))
        self.end_headers()
        self.wfile.write(json.dumps(value).encode())


HTTPServer(('localhost', int(sys.argv[1])), Consul).serve_forever()
