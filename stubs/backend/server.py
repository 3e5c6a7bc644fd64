#!/usr/bin/env python3
"""Stand-in for the app's backend (the .php endpoints under base_url), which can't be had here.

A small working replacement on Python's standard library: videos come from videos.json beside
this file; history, favourites and searched terms are kept in memory while it runs. Every
endpoint takes a POST with the form fields android_ref_id, token and secret_key and answers JSON
in the shapes the app parses ("success" is the text "true" or "false").

    python3 stubs/backend/server.py [port]     (default 8089, the port of base_url)
"""
import datetime
import html
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

CREDENTIALS = ("android_ref_id", "token", "secret_key")

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "videos.json"), encoding="utf-8") as f:
    VIDEOS = json.load(f)
BY_ID = {v["video_id"]: v for v in VIDEOS}

lock = threading.Lock()
history = []        # video ids, newest first, each once
favorites = []      # video ids, newest first
search_terms = []   # (search_id, term), newest first
next_search_id = [1]


def published(video):
    return datetime.datetime.fromisoformat(video["published"])


def age(video):
    return max(datetime.datetime.now() - published(video), datetime.timedelta(hours=1))


def time_elapsed(video):
    hours = int(age(video).total_seconds() // 3600)
    for size, unit in ((24 * 365, "year"), (24 * 30, "month"), (24 * 7, "week"), (24, "day"), (1, "hour")):
        if hours >= size:
            n = hours // size
            return "%d %s%s ago" % (n, unit, "" if n == 1 else "s")


ORDERS = {
    "latest": lambda v: published(v),
    "most_viewed": lambda v: v["views"],
    "trending": lambda v: v["views"] / (age(v).total_seconds() / 86400),
}


def row(video, host):
    return {
        "video_id": video["video_id"],
        "time_elapsed": time_elapsed(video),
        "title": video["title"],
        "short_description": video["short_description"],
        "thumbnail_medium": "http://%s/thumbnails/%s.jpg" % (host, video["video_id"]),
        "channel_name": video["channel_name"],
        "duration": video["duration"],
        "views": str(video["views"]),
        "long_description": video["long_description"],
        "tags": video["tags"],
    }


def window(items, query, default_end):
    start = max(int(query.get("start", "1")), 1)
    end = int(query.get("end", str(default_end)))
    return items[start - 1:end]


def matches(video, term):
    text = html.unescape(" ".join((video["title"], video["channel_name"], video["short_description"],
                                   video["long_description"], video["tags"]))).lower()
    words = term.lower().split()
    return bool(words) and all(word in text for word in words)


def answer(path, query, host):
    """The JSON answer for one endpoint, or None for an unknown path."""
    video_id = query.get("video_id", "")
    video = BY_ID.get(video_id)
    videos_of = lambda ids: {"success": "true", "videos_list": [row(BY_ID[i], host) for i in ids]}

    if path == "/serveVideos/serveVideosToClient.php":
        order = ORDERS.get(query.get("show_by", ""))
        if order is None:
            return {"success": "false"}
        ordered = sorted(VIDEOS, key=order, reverse=True)
        return {"success": "true", "videos_list": [row(v, host) for v in window(ordered, query, len(ordered))]}
    if path in ("/playVideo/playVideoNormal.php", "/playVideo/playVideoInteracted.php"):
        if video is None:
            return {"success": "false"}
        info = row(video, host)
        return {"success": "true", "video_info": {k: info[k] for k in
                ("title", "views", "time_elapsed", "long_description", "channel_name", "tags")}}
    if path == "/history/addToViewedHistory.php":
        if video is None:
            return {"success": "false"}
        if video_id in history:
            history.remove(video_id)
        history.insert(0, video_id)
        return {"success": "true"}
    if path == "/history/getHistory.php":
        return videos_of(history)
    if path == "/favorites/addToFavorites.php":
        if video is None:
            return {"success": "false"}
        if video_id not in favorites:
            favorites.insert(0, video_id)
        return {"success": "true"}
    if path == "/favorites/removeFromFavorites.php":
        if video_id not in favorites:
            return {"success": "false"}
        favorites.remove(video_id)
        return {"success": "true"}
    if path == "/favorites/checkInFavorites.php":
        return {"success": "true" if video_id in favorites else "false"}
    if path == "/favorites/getFavorites.php":
        return videos_of(favorites)
    if path == "/search/addToSearchHistory.php":
        term = query.get("search_term", "").strip()
        if not term:
            return {"success": "false"}
        search_terms[:] = [t for t in search_terms if t[1].lower() != term.lower()]
        search_terms.insert(0, (str(next_search_id[0]), term))
        next_search_id[0] += 1
        return {"success": "true"}
    if path == "/search/getSearchedTerms.php":
        return {"success": "true", "search_terms_list": [{"search_id": i, "search_term": html.escape(t)}
                                                        for i, t in window(search_terms, query, 50)]}
    if path == "/search/getSearchResults.php":
        term = query.get("search_term", "")
        return {"success": "true", "videos_list": [row(v, host) for v in VIDEOS if matches(v, term)]}
    return None


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length", "0"))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        if not all(form.get(name) for name in CREDENTIALS):
            result = {"success": "false"}
        else:
            with lock:
                result = answer(url.path, query, self.headers.get("Host", "localhost"))
        if result is None:
            self.send_error(404)
            return
        body = json.dumps(result).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend stand-in on http://localhost:%d/" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
