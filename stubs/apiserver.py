#!/usr/bin/env python3
"""Stand-in for the streaming service's API server, to run and test the app here.

Usage: python3 stubs/apiserver.py PORT [DATAFILE]   (DATAFILE defaults to stubs/apidata.json)
Listens on 127.0.0.1:PORT. A POST of form fields, the action in "do", answers one JSON object;
GET /logo/<id>.png serves the placeholder logo. Tokens live in memory, so a restart refuses the
tokens issued before it. Streams are not served: getHls only hands out their addresses."""
import datetime
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1])
with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "apidata.json"), encoding="utf-8") as f:
    DATA = json.load(f)
with open(os.path.join(HERE, "logo.png"), "rb") as f:
    LOGO = f.read()
BASE = "http://127.0.0.1:%d" % PORT
tokens = {}


def channel(c, theme, user):
    return {"id": c["id"], "name": c["name"], "theme": theme, "img": "%s/logo/%d.png" % (BASE, c["id"]),
            "access": 1 if c["id"] in user["channels"] else 0}


def dated(program, day):
    start = datetime.datetime.combine(day, datetime.time.fromisoformat(program["start"]))
    end = datetime.datetime.combine(day, datetime.time.fromisoformat(program["end"]))
    if end < start:
        end += datetime.timedelta(days=1)
    return {"title": program["title"], "starttime": start.strftime("%Y-%m-%d %H:%M"),
            "endtime": end.strftime("%Y-%m-%d %H:%M")}


def answer(form):
    do = form.get("do")
    if do == "userLogin":
        for user in DATA["users"]:
            if user["identifier"] == form.get("identifier") and user["password"] == form.get("password"):
                token = secrets.token_hex(16)
                tokens[token] = user
                return {"succes": "1", "loginok": 1, "newtoken": token}
        return {"succes": "1", "loginok": 0, "errormsg": "Hibás telefonszám vagy jelszó."}
    user = tokens.get(form.get("token"))
    if user is None:
        return {"tokenok": 0}
    channels = [(t["theme"], c) for t in DATA["themes"] for c in t["channels"]]
    if do == "getChannelsList":
        return {"tokenok": 1, "succes": "1",
                "themes": [{"theme": t["theme"], "channels": [channel(c, t["theme"], user) for c in t["channels"]]}
                           for t in DATA["themes"]],
                "userchannels": [channel(c, t, user) for t, c in channels if c["id"] in user["channels"]]}
    if do == "getTvGuide" and form.get("day") in ("0", "1", "2"):
        day = datetime.date.today() + datetime.timedelta(days=int(form["day"]))
        return {"tokenok": 1, "succes": "1",
                "tvguide": [{"channel": c["name"], "programs": [dated(p, day) for p in c["programs"]]}
                            for t, c in channels]}
    if do == "getHls" and form.get("channelid", "").isdigit() and int(form["channelid"]) in user["channels"]:
        return {"tokenok": 1, "succes": "1", "hls": "%s/hls/%s/index.m3u8" % (BASE, form["channelid"])}
    if do == "getHls":
        return {"tokenok": 1, "errormsg": "Ehhez a csatornához nincs hozzáférésed."}
    return {"tokenok": 1, "errormsg": "Hibás kérés."}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        self.reply("application/json", json.dumps(answer(form), ensure_ascii=False).encode("utf-8"))

    def do_GET(self):
        if self.path.startswith("/logo/"):
            self.reply("image/png", LOGO)
        else:
            self.send_error(404)

    def reply(self, kind, body):
        self.send_response(200)
        self.send_header("Content-Type", kind + "; charset=utf-8" if kind == "application/json" else kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    print("API stand-in on %s" % BASE, flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
