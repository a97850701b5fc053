#!/usr/bin/env python3
"""Stand-in for the company's server, which can't be had here.

Serves the four addresses the app calls, over HTTPS, from the accounts in accounts.json:
  POST /android/login.php          login, password, cloud_id -> {"id": ...}; wrong password: 401
  GET  /android/sync.php?id=N      that account's profile as JSON; unknown id: 404
  POST /engine/update-row.php      dbname=dane, id, fields -> stored, answered by the next sync
  POST /android/upload-10-2020.php multipart fileToUpload, opis (invoice type id), osoba (account id)
                                   -> file stored in <run dir>/uploads, invoice with status 0 added
What the app sends is kept for the life of the process.
Usage: server.py <cert.pem> <key.pem> <run dir> [port]
"""
import datetime
import email.parser
import email.policy
import json
import os
import ssl
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'accounts.json'), encoding='utf-8') as f:
    ACCOUNTS = json.load(f)['accounts']
# update-row.php takes the database's column names; sync answers some of them under other names.
COLUMNS = {'wyplac': 'request'}


def account(profile_id):
    return next((a for a in ACCOUNTS if a['profile']['id'] == profile_id), None)


def typed(old, value):
    """A stored field keeps the JSON type sync answered it with."""
    if isinstance(old, bool):
        return value in ('1', 'true')
    if isinstance(old, (int, float)):
        return type(old)(value)
    return value


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body=None):
        data = json.dumps(body if body is not None else {'error': status}, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        acc = account(urllib.parse.parse_qs(url.query).get('id', [''])[0])
        if url.path != '/android/sync.php':
            return self.answer(404)
        return self.answer(200, acc['profile']) if acc else self.answer(404)

    def form(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        kind = self.headers.get('Content-Type', '')
        if not kind.startswith('multipart/'):
            return {k: v[0] for k, v in urllib.parse.parse_qs(body.decode('utf-8')).items()}, {}
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + kind.encode() + b'\r\n\r\n' + body)
        fields, files = {}, {}
        for part in message.iter_parts():
            name = part.get_param('name', header='content-disposition')
            if part.get_filename():
                files[name] = (os.path.basename(part.get_filename()), part.get_payload(decode=True))
            else:
                fields[name] = part.get_payload(decode=True).decode('utf-8')
        return fields, files

    def do_POST(self):
        fields, files = self.form()
        path = urllib.parse.urlsplit(self.path).path
        if path == '/android/login.php':
            acc = next((a for a in ACCOUNTS if a['login'] == fields.get('login')), None)
            if not acc or acc['password'] != fields.get('password'):
                return self.answer(401)
            acc['profile']['cloud_id'] = fields.get('cloud_id', '')
            return self.answer(200, {'id': acc['profile']['id']})
        if path == '/engine/update-row.php':
            acc = account(fields.pop('id', None))
            if fields.pop('dbname', None) != 'dane' or not acc:
                return self.answer(404)
            profile = acc['profile']
            for key, value in fields.items():
                key = COLUMNS.get(key, key)
                if key not in profile or isinstance(profile[key], list):
                    return self.answer(400)
                profile[key] = typed(profile[key], value)
            return self.answer(200, {'updated': len(fields)})
        if path == '/android/upload-10-2020.php':
            acc = account(fields.get('osoba'))
            kind = acc and next((t for t in acc['profile']['invoice_types'] if t['id'] == fields.get('opis')), None)
            if not kind or 'fileToUpload' not in files:
                return self.answer(404 if not acc else 400)
            invoices = acc['profile']['invoices']
            number = str(max([int(i['id']) for i in invoices] + [0]) + 1)
            name = '%s-%s-%s' % (acc['profile']['id'], number, files['fileToUpload'][0])
            with open(os.path.join(UPLOADS, name), 'wb') as out:
                out.write(files['fileToUpload'][1])
            invoices.append({'gross': 0.0, 'net': 0.0, 'tax': 0.0, 'url': 'uploads/' + name, 'type': kind['name'],
                             'status': 0, 'tax_id': '', 'date': datetime.date.today().isoformat(), 'id': number,
                             'merchant': ''})
            return self.answer(200, {'id': number})
        return self.answer(404)


if __name__ == '__main__':
    cert, key, run = sys.argv[1:4]
    UPLOADS = os.path.join(run, 'uploads')
    os.makedirs(UPLOADS, exist_ok=True)
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[4]) if len(sys.argv) > 4 else 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
