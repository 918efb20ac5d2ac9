"""Rewrites an AAR's res/ tree in place so that aapt v1 (Android 10) accepts aapt2-era constructs."""
import os, re

MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)


def sanitize(res):
    files = [os.path.join(dp, f) for dp, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
    macros = {}
    for p in files:
        if os.path.basename(os.path.dirname(p)).startswith("values"):
            for name, value in MACRO.findall(open(p, encoding="utf-8").read()):
                macros[name] = value.strip()
    for p in files:
        src = open(p, encoding="utf-8").read()
        s = src
        if os.path.basename(os.path.dirname(p)).startswith("values"):
            s = MACRO.sub("", s)
            s = re.sub(r"<id(\s+name=)", r'<item type="id"\1', s)
            s = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', s)
            s = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', s)
            s = re.sub(r'<dimen(\s+name="[^"]+")>([^<]*%)</dimen>', r'<item type="dimen"\1>\2</item>', s)
            s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar_compat" format="float"/>')
        else:
            s = re.sub(r'"@id/', '"@+id/', s)
        for _ in range(3):
            s = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), s)
        if s != src:
            open(p, "w", encoding="utf-8").write(s)
