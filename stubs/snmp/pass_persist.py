#!/usr/bin/env python3
"""Stand-in for a device's enterprise MIB: a pass_persist helper for Debian's snmpd that serves
the rows of a walk file, one "OID TYPE VALUE" per line (TYPE: integer, string, gauge, counter,
counter64, timeticks, ipaddress or objectid; VALUE runs to the end of the line).
The walk file is read again when it changes, so a run can make its counters grow.
Usage in snmpd.conf: pass_persist .1.3.6.1.4.1 /usr/bin/python3 pass_persist.py <walk file>"""
import os
import sys

TYPES = {"integer": "integer", "int": "integer", "string": "string", "octetstring": "string",
         "gauge": "gauge", "gauge32": "gauge", "counter": "counter", "counter32": "counter",
         "counter64": "counter64", "timeticks": "timeticks", "ipaddress": "ipaddress",
         "objectid": "objectid", "oid": "objectid"}


def key(oid):
    return tuple(int(p) for p in oid.strip(".").split("."))


rows, ordered, loaded = {}, [], None


def load():
    global rows, ordered, loaded
    if os.stat(sys.argv[1]).st_mtime == loaded:
        return
    loaded = os.stat(sys.argv[1]).st_mtime
    rows = {}
    with open(sys.argv[1]) as walk:
        for line in walk:
            parts = line.rstrip("\n").split(None, 2)
            if len(parts) >= 2 and not parts[0].startswith("#"):
                value = parts[2] if len(parts) > 2 else ""
                rows[key(parts[0])] = (TYPES[parts[1].lower().rstrip(":")], value.strip('"'))
    ordered = sorted(rows)


def answer(oid):
    row = rows[oid]
    return "." + ".".join(map(str, oid)) + "\n" + row[0] + "\n" + row[1] + "\n"


for command in sys.stdin:
    command = command.strip().lower()
    load()
    if command == "ping":
        out = "PONG\n"
    elif command in ("get", "getnext"):
        oid = key(sys.stdin.readline())
        if command == "get":
            out = answer(oid) if oid in rows else "NONE\n"
        else:
            after = [o for o in ordered if o > oid]
            out = answer(after[0]) if after else "NONE\n"
    elif command == "set":
        sys.stdin.readline()
        sys.stdin.readline()
        out = "not-writable\n"
    elif command == "":
        break
    else:
        out = "NONE\n"
    sys.stdout.write(out)
    sys.stdout.flush()
