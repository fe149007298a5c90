#!/usr/bin/env python3
"""Pins every resource under src/main/res to its id in the committed R.java.

Writes res/values/ids.xml (ids that only appear as @+id/) and res/values/public.xml, so that
aapt 1 gives each resource the id R.java already holds. Run it after adding or removing a resource.
"""
import os, re, sys
import xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/elvetec/girl/R.java")
GENERATED = ("public.xml", "ids.xml")
VALUE_TAGS = {"string": "string", "string-array": "array", "integer-array": "array", "array": "array",
              "color": "color", "dimen": "dimen", "style": "style", "integer": "integer", "bool": "bool",
              "attr": "attr"}

ids, cls = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m:
        cls = m.group(1)
    m = re.search(r"int (\w+) = (0x[0-9a-fA-F]+);", line)
    if m:
        ids[(cls, m.group(1))] = m.group(2)

defined, plus_ids = set(), set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, f)
        if kind == "values":
            if f in GENERATED:
                continue
            for el in ET.parse(path).getroot().iter():
                name = el.get("name")
                if el.tag == "item" and el.get("type") and name:
                    defined.add((el.get("type"), name))
                elif el.tag in VALUE_TAGS and name and not (el.tag == "attr" and name.startswith("android:")):
                    defined.add((VALUE_TAGS[el.tag], name))
        else:
            defined.add((kind, f.split(".")[0]))
        if f.endswith(".xml") and kind != "values":
            plus_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))

declared_ids = {n for t, n in defined if t == "id"}
extra_ids = sorted(plus_ids - declared_ids)
defined.update(("id", n) for n in extra_ids)

missing = sorted(d for d in defined if (d[0], d[1].replace(".", "_")) not in ids)
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % d for d in missing))

with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('    <item type="id" name="%s"/>\n' % n for n in extra_ids)
    out.write("</resources>\n")
with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(defined, key=lambda d: ids[(d[0], d[1].replace(".", "_"))]):
        out.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n.replace(".", "_"))]))
    out.write("</resources>\n")
print("pinned %d resources, %d ids declared" % (len(defined), len(extra_ids)))
