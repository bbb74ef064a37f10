#!/usr/bin/env python3
"""Writes a values/public.xml that gives every resource defined under res/ the id that R.java holds for it.

usage: res_ids.py R.java res-dir out-dir
"""
import os
import re
import sys

r_java, res_dir, out_dir = sys.argv[1:4]

ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (0x7f[0-9a-fA-F]{6});", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

defined = {}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "style": "style", "string-array": "array", "integer-array": "array", "array": "array", "attr": "attr"}
for folder in sorted(os.listdir(res_dir)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res_dir, folder))):
        path = os.path.join(res_dir, folder, name)
        text = open(path, encoding="utf-8", errors="ignore").read() if name.endswith(".xml") else ""
        if kind == "values":
            for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*?)/?>", text):
                m = re.search(r'\bname="([^"]+)"', attrs)
                t = re.search(r'\btype="(\w+)"', attrs)
                if not m or m.group(1).startswith("android:"):
                    continue
                if tag == "item" and t:
                    defined[(t.group(1), m.group(1))] = m.group(1)
                elif tag in VALUE_TAGS:
                    defined[(VALUE_TAGS[tag], m.group(1).replace(".", "_"))] = m.group(1)
        else:
            defined[(kind, name.split(".")[0])] = name.split(".")[0]
        for i in re.findall(r"@\+id/(\w+)", text):
            defined[("id", i)] = i

os.makedirs(os.path.join(out_dir, "values"), exist_ok=True)
with open(os.path.join(out_dir, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for (kind, rname), name in sorted(defined.items()):
        if (kind, rname) in ids:
            if kind == "id":
                out.write(f'  <item type="id" name="{name}"/>\n')
            out.write(f'  <public type="{kind}" name="{name}" id="{ids[(kind, rname)]}"/>\n')
    out.write("</resources>\n")
