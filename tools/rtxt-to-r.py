"""Build helpers for tools/aapt-res.sh.
  rtxt-to-r.py PACKAGE R.txt GEN_DIR   writes PACKAGE.R from an AAR's R.txt (values as listed there)
  rtxt-to-r.py --fix-values RES_DIR    rewrites an AAR's values for aapt 1 (see aapt-res.sh)"""
import os, re, sys

# platform attributes newer than API 29 that the AARs' styleables name
NEWER_PLATFORM_ATTRS = ['lStar']


def r_from_txt(pkg, rtxt, gen):
    types = {}
    for line in open(rtxt):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, rtype, name, value = parts
        value = value.strip()
        if kind == 'int[]':
            value = 'new int[] ' + value
        types.setdefault(rtype, []).append(f'    public static {kind} {name} = {value};')
    out = os.path.join(gen, *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write(f'package {pkg};\n\npublic final class R {{\n')
        for rtype, fields in types.items():
            f.write(f'  public static final class {rtype} {{\n' + '\n'.join(fields) + '\n  }\n')
        f.write('}\n')


def fix_values(res):
    for folder in os.listdir(res):
        if not folder.startswith('values'):
            continue
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            text = open(path, encoding='utf-8').read()
            fixed = re.sub(r'<id name=', '<item type="id" name=', text)
            fixed = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', fixed)
            fixed = re.sub(r'<attr name="android:(%s)"\s*/>' % '|'.join(NEWER_PLATFORM_ATTRS), '', fixed)
            fixed = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe_attrs, fixed, flags=re.S)
            if fixed != text:
                open(path, 'w', encoding='utf-8').write(fixed)


def dedupe_attrs(match):
    seen = set()
    def once(attr):
        name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
        if name in seen:
            return ''
        seen.add(name)
        return attr.group(0)
    return re.sub(r'<attr\b[^>]*?(/>|>.*?</attr>)', once, match.group(0), flags=re.S)


if __name__ == '__main__':
    if sys.argv[1] == '--fix-values':
        fix_values(sys.argv[2])
    else:
        r_from_txt(*sys.argv[1:4])
