"""Copies an AAR's res/ folder and rewrites what Debian's aapt v1 (Android 10) rejects:
<id> elements, material's <macro>, android:lStar, folders for API 31 and later, repeated
attrs and formats on android: attrs in a declare-styleable, percentage dimens, forward @id."""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
macros = {}
for folder in sorted(os.listdir(src)):
    m = re.search(r'-v(\d+)(-|$)', folder)
    if m and int(m.group(1)) >= 31:
        continue
    shutil.copytree(os.path.join(src, folder), os.path.join(dst, folder))
    for name in os.listdir(os.path.join(dst, folder)):
        if name.endswith('.xml'):
            text = open(os.path.join(dst, folder, name), encoding='utf-8').read()
            for key, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[key] = value


def styleable(match):
    seen, out = set(), []
    for line in match.group(0).split('\n'):
        a = re.search(r'<attr\b[^>]*?\bname="([^"]+)"', line)
        if a and a.group(1) in seen and '/>' in line:
            continue
        if a:
            seen.add(a.group(1))
            if a.group(1).startswith('android:'):
                line = re.sub(r'\s+format="[^"]*"', '', line)
        out.append(line)
    return '\n'.join(out)


for root, _, files in os.walk(dst):
    for name in files:
        if not name.endswith('.xml'):
            continue
        path = os.path.join(root, name)
        text = open(path, encoding='utf-8').read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)"\s*>([^<]*)</id>', r'<item type="id" name="\1">\2</item>', text)
        text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
        text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
        text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
        text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
        text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)
        text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        if os.path.basename(root).startswith('layout'):
            text = text.replace('"@id/', '"@+id/')
        open(path, 'w', encoding='utf-8').write(text)
