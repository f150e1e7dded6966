#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml into the resource folder given, so that aapt gives
every resource that is defined the id that the app's committed R.java names for it."""
import glob, os, re, sys

res, r_java, lib_res = sys.argv[1], sys.argv[2], sys.argv[3:]
dirs = [res] + lib_res
FILE_TYPES = ("anim", "drawable", "layout", "menu", "raw", "xml", "color")
VALUE_TAG = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
             "array": "(?:string-|integer-)?array", "attr": "attr"}

values = ""
for d in dirs:
    for f in glob.glob(os.path.join(d, "values", "*.xml")):
        values += open(f, encoding="utf-8").read()


def defined(kind, name):
    if kind in FILE_TYPES:
        for d in dirs:
            if glob.glob(os.path.join(d, kind + "*", name + ".*")):
                return True
    tag = VALUE_TAG.get(kind)
    return bool(tag) and re.search(r'<%s\s+name="%s"' % (tag, re.escape(name)), values) is not None


public, ids, kind = [], [], None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if not m or kind == "styleable":
        continue
    name, value = m.group(1), int(m.group(2))
    if kind == "id":
        ids.append('  <item type="id" name="%s"/>' % name)
    elif not defined(kind, name):
        continue
    public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))

with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n%s\n</resources>\n" % "\n".join(public))
with open(os.path.join(res, "values", "ids.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n%s\n</resources>\n" % "\n".join(ids))
