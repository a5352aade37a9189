#!/usr/bin/env python3
"""Stand-in for the RTSI attendance server, which is outside this project.

Serves under /api/ the four calls of the app's RtsiApiService, in the shapes of data/remote/dto:
  GET  /api/                        server info and health check
  GET  /api/app-config              the app configuration
  GET  /api/employees               the employee list
  POST /api/attendance/sync-batch   stores each record under its employee_id and attendance_date
Employees, config and uploaded attendance live in a JSON file, read at start and written after
each upload; when that file does not exist yet, it starts from sample-data.json beside this file.

    python3 stubs/server/rtsi_server.py [--port 8080] [--data stubs/server/data.json]
"""
import argparse
import json
import os
import shutil
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


class Store:
    def __init__(self, path):
        self.path = path
        self.lock = threading.Lock()
        if not os.path.exists(path):
            shutil.copyfile(os.path.join(HERE, "sample-data.json"), path)
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.data.setdefault("attendance", {})

    def save(self):
        tmp = self.path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.data, f, indent=2)
        os.replace(tmp, self.path)

    def sync_batch(self, records):
        """Creates or updates each record; one of an unknown employee is refused."""
        known = {str(e["employee_id"]) for e in self.data["employees"]}
        created = updated = 0
        errors = []
        with self.lock:
            for index, record in enumerate(records):
                employee_id = str(record.get("employee_id", ""))
                date = record.get("attendance_date")
                if employee_id not in known or not date:
                    errors.append({"index": index, "employee_id": employee_id, "date": date,
                                   "message": "Unknown employee" if employee_id not in known
                                   else "Missing attendance_date"})
                    continue
                key = f"{employee_id}|{date}"
                if key in self.data["attendance"]:
                    updated += 1
                else:
                    created += 1
                self.data["attendance"][key] = record
            self.save()
        total = len(records)
        failed = len(errors)
        status = "success" if failed == 0 else ("error" if failed == total else "partial")
        return {
            "status": status,
            "message": f"{created + updated} of {total} records synced",
            "results": {"total": total, "created": created, "updated": updated,
                        "failed": failed, "errors": errors},
        }


def handler_for(store):
    class Handler(BaseHTTPRequestHandler):
        def _send(self, code, body):
            payload = json.dumps(body).encode("utf-8")
            self.send_response(code)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(payload)))
            self.end_headers()
            self.wfile.write(payload)

        def _path(self):
            return self.path.split("?", 1)[0].rstrip("/")

        def do_GET(self):
            path = self._path()
            if path == "/api":
                self._send(200, {
                    "status": "ok",
                    "message": "RTSI attendance server (stand-in)",
                    "version": "1.0",
                    "timestamp": datetime.now(timezone.utc).isoformat(),
                    "endpoints": {"config": "app-config", "employees": "employees",
                                  "sync": "attendance/sync-batch"},
                })
            elif path == "/api/app-config":
                self._send(200, {"status": "success", "data": store.data["config"]})
            elif path == "/api/employees":
                self._send(200, {"status": "success", "data": store.data["employees"]})
            else:
                self._send(404, {"status": "error", "message": "Not found"})

        def do_POST(self):
            if self._path() != "/api/attendance/sync-batch":
                self._send(404, {"status": "error", "message": "Not found"})
                return
            try:
                length = int(self.headers.get("Content-Length", 0))
                records = json.loads(self.rfile.read(length) or b"{}").get("records")
                if not isinstance(records, list):
                    raise ValueError("records must be a list")
            except ValueError as e:
                self._send(400, {"status": "error", "message": f"Bad request: {e}"})
                return
            self._send(200, store.sync_batch(records))

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), handler_for(Store(args.data)))
    print(f"RTSI server stand-in on http://{args.host}:{args.port}/api/ (data: {args.data})", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
