#!/usr/bin/env python3
"""Stands in for the app's backend server: the JSON API under /backend/web/index.php/api/ and the
files its answers name, under /files/.

Usage: python3 stubs/backend/server.py [port]    (default 8085, bound to localhost)

Loads data.json at start; view counts, comments and feedback live in memory while it runs.
"""
import json
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
API = "/backend/web/index.php/api/"
PAGE_SIZE = 10
TYPES = {".png": "image/png", ".pdf": "application/pdf", ".epub": "application/epub+zip", ".mp4": "video/mp4"}

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
BOOKS = sorted(DATA["books"], key=lambda b: b["id"])
BOOK_BY_ID = {b["id"]: b for b in BOOKS}
CATEGORIES = {c["id"]: c for c in DATA["categories"]}
CHAPTERS = {}
COMMENTS = DATA["comments"]
FEEDBACK = []
LOCK = threading.Lock()

# Quotes get ids in file order and a 1-based index within their chapter.
quote_id = 0
for book in BOOKS:
    for index, chapter in enumerate(book["chapters"]):
        chapter.update(book=book, index=index)
        CHAPTERS[chapter["id"]] = chapter
        texts, chapter["quotes"] = chapter.get("quotes", []), []
        for n, text in enumerate(texts, 1):
            quote_id += 1
            chapter["quotes"].append({"id": str(quote_id), "quoteIndex": str(n), "content": text,
                                      "chapterId": str(chapter["id"]), "image": ""})


class BadRequest(Exception):
    pass


def arg(q, name):
    if name not in q:
        raise BadRequest("missing parameter: " + name)
    return q[name]


def int_arg(q, name, default=None):
    if default is not None and name not in q:
        return default
    try:
        value = int(arg(q, name))
    except ValueError:
        value = -1
    if value < 0:
        raise BadRequest("bad parameter: " + name)
    return value


def find(table, q, name):
    key = int_arg(q, name)
    if key not in table:
        raise BadRequest("not found: %s=%d" % (name, key))
    return table[key]


def page_of(q, items):
    """Page 0 or no page gives the whole list; pages hold PAGE_SIZE items and start at 1."""
    page = int_arg(q, "page", 0)
    count = len(items)
    if page:
        items = items[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]
    return {"status": "success", "data": items, "allpage": -(-count // PAGE_SIZE)}


def success():
    return {"status": "success"}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlsplit(self.path)
        if method == "GET" and url.path.startswith("/files/"):
            return self.send_file(unquote(url.path[len("/files/"):]))
        name = url.path[len(API):] if url.path.startswith(API) else None
        if name not in ENDPOINTS:
            return self.reply(404, {"status": "ERROR", "message": "unknown endpoint"})
        wanted, handle = ENDPOINTS[name]
        if method != wanted:
            return self.reply(405, {"status": "ERROR", "message": "use " + wanted})
        query = url.query
        if method == "POST":
            query = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        q = {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}
        try:
            body = handle(self, q)
        except BadRequest as e:
            body = {"status": "ERROR", "message": str(e)}
        self.reply(200, body)

    def reply(self, code, body):
        self.send_bytes(code, "application/json; charset=utf-8", json.dumps(body).encode("utf-8"))

    def send_bytes(self, code, content_type, data):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_file(self, name):
        path = os.path.join(FILES, name)
        if "/" in name or name.startswith(".") or not os.path.isfile(path):
            return self.reply(404, {"status": "ERROR", "message": "no such file"})
        with open(path, "rb") as f:
            data = f.read()
        self.send_bytes(200, TYPES.get(os.path.splitext(name)[1], "application/octet-stream"), data)

    def file_url(self, name):
        """Addresses follow the Host the client used, so they work whatever it calls this machine."""
        host = self.headers.get("Host") or "localhost:%d" % self.server.server_port
        return "http://%s/files/%s" % (host, name) if name else ""

    def book(self, book):
        return {"id": str(book["id"]), "title": book["title"], "author": book["author"],
                "publisher": book["publisher"], "image": self.file_url(book["image"]),
                "description": book["description"], "type_billing": book["type_billing"],
                "type": book["type"], "attachment": self.file_url(book.get("attachment", ""))}

    def book_with_last(self, book):
        chapters = book["chapters"]
        last = chapters[-1]
        answer = self.book(book)
        answer["last chapter"] = {
            "chapter_id": last["id"], "bookId": book["id"], "title_chapter": last["title"],
            "bookMarkIndex": len(chapters) - 1, "attachment": self.file_url(last.get("attachment", "")),
            "time": last["time"], "chapterIndex": len(chapters), "directURL": last.get("directURL", "")}
        return answer

    def chapter(self, chapter):
        return {"id": str(chapter["id"]), "bookId": str(chapter["book"]["id"]), "title": chapter["title"],
                "bookMarkIndex": str(chapter["index"]), "type": chapter.get("type", 0),
                "attachment": self.file_url(chapter.get("attachment", "")),
                "directURL": chapter.get("directURL", "")}


def book_list(key=None, reverse=False):
    """An endpoint answering books with their last chapter; ties keep id order."""
    def handle(h, q):
        books = sorted(BOOKS, key=key, reverse=reverse) if key else BOOKS
        return page_of(q, [h.book_with_last(b) for b in books])
    return handle


def view_book(h, q):
    book = find(BOOK_BY_ID, q, "id")
    with LOCK:
        book["views"] += 1
    return {"status": "SUCCESS", "message": "book %d has %d views" % (book["id"], book["views"])}


def category(h, q):
    return page_of(q, sorted(CATEGORIES.values(), key=lambda c: c["order"]))


def book_by_category(h, q):
    category_id = find(CATEGORIES, q, "categoryId")["id"]
    return page_of(q, [h.book(b) for b in BOOKS if b["category"] == category_id])


def searchbook(h, q):
    key = arg(q, "key").lower()
    return page_of({}, [h.book_with_last(b) for b in BOOKS
                        if key in b["title"].lower() or key in b["author"].lower()])


def search_chapter(h, q):
    return page_of(q, [h.chapter(c) for c in find(BOOK_BY_ID, q, "bookId")["chapters"]])


def search_quote(h, q):
    return page_of(q, find(CHAPTERS, q, "chapterId")["quotes"])


def comment(h, q):
    chapter_id = find(CHAPTERS, q, "chapterId")["id"]
    found = [c for c in COMMENTS if c["chapterId"] == chapter_id]
    return page_of(q, sorted(found, key=lambda c: (c["datetime"], c["id"]), reverse=True))


def addcomment(h, q):
    new = {"chapterId": find(CHAPTERS, q, "chapterId")["id"], "bookId": find(BOOK_BY_ID, q, "bookId")["id"],
           "name": arg(q, "name"), "content": arg(q, "content"),
           "datetime": time.strftime("%Y-%m-%d %H:%M:%S"), "status": int_arg(q, "status")}
    with LOCK:
        new["id"] = max((c["id"] for c in COMMENTS), default=0) + 1
        COMMENTS.append(new)
    return success()


def feedback(h, q):
    entry = {k: arg(q, k) for k in ("name", "email", "subject", "content")}
    with LOCK:
        FEEDBACK.append(entry)
    return success()


ENDPOINTS = {
    "book": ("GET", book_list()),
    "last_chapter_by_book": ("GET", book_list(lambda b: b["chapters"][-1]["time"], True)),
    "book_new_update": ("GET", book_list(lambda b: b["created"], True)),
    "top_view": ("GET", book_list(lambda b: b["views"], True)),
    "view_book": ("GET", view_book),
    "category": ("GET", category),
    "book_by_category": ("GET", book_by_category),
    "searchbook": ("GET", searchbook),
    "search_chapter": ("GET", search_chapter),
    "search_quote": ("GET", search_quote),
    "comment": ("GET", comment),
    "addcomment": ("POST", addcomment),
    "feedback": ("POST", feedback),
}

if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8085
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("backend stand-in on http://localhost:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
