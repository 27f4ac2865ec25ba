#!/usr/bin/env python3
"""Android side of the Maven build (run by exec-maven-plugin in generate-sources).

Usage: android-res.py PROJECT_DIR ANDROID_DIR
Reads ANDROID_DIR/aar-main/*.aar and ANDROID_DIR/aar-test/*.aar (copied there by
maven-dependency-plugin) and writes into ANDROID_DIR:
  unpacked/<aar>/       each AAR unzipped (values files rewritten for Debian's aapt v1)
  classes-main/         classes of the compile-scope AARs (kotlinc/javac -classpath, Surefire)
  classes-test/         classes of the test-only AARs, plus com/android/tools/test_config.properties
  r-main/               eu.quarivia.pay.sdk.R (the manifest's package), a main source root
  r-test/               the AARs' R classes, a test source root (Compose needs some R$id at run time)
  resources.apk         compiled resources + manifest, read by Robolectric through test_config
Needs Debian's aapt and android-framework-res. Skips the work when nothing changed.
"""
import os, re, shutil, subprocess, sys, zipfile, io

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
project, out = (os.path.abspath(p) for p in sys.argv[1:3])
manifest = os.path.join(project, 'src/main/AndroidManifest.xml')
res = os.path.join(project, 'src/main/res')


def aars(scope):
    d = os.path.join(out, 'aar-' + scope)
    return sorted(os.path.join(d, f) for f in os.listdir(d) if f.endswith('.aar')) if os.path.isdir(d) else []


def files_under(d):
    for root, _, names in os.walk(d):
        for n in names:
            yield os.path.join(root, n)


main_aars, all_aars = aars('main'), aars('test')
main_names = {os.path.basename(a) for a in main_aars}
test_aars = [a for a in all_aars if os.path.basename(a) not in main_names]

# Up to date? (inputs: the AARs, the manifest, res/, this script)
stamp = os.path.join(out, 'stamp')
inputs = main_aars + all_aars + [manifest, os.path.abspath(__file__)] + list(files_under(res))
listing = '\n'.join(sorted(inputs))
if os.path.exists(stamp) and open(stamp).read() == listing and \
        all(os.path.getmtime(f) <= os.path.getmtime(stamp) for f in inputs):
    sys.exit(0)
if not os.path.exists(FRAMEWORK) or not shutil.which('aapt'):
    sys.exit('android-res.py: needs Debian packages: apt-get install -y aapt android-framework-res')

for d in ('unpacked', 'classes-main', 'classes-test', 'r-main', 'r-test', 'gen'):
    shutil.rmtree(os.path.join(out, d), ignore_errors=True)


def add_classes(jar_bytes, dest):
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as j:
        for n in j.namelist():
            if n.endswith('/') or n == 'META-INF/MANIFEST.MF' or n.endswith('module-info.class'):
                continue
            p = os.path.join(dest, n)
            os.makedirs(os.path.dirname(p), exist_ok=True)
            with open(p, 'wb') as f:
                f.write(j.read(n))


ID = re.compile(r'<id name="([^"]+)"\s*/>')
LSTAR = re.compile(r'<attr name="android:lStar"\s*/>')  # API 31; framework-res here is API 29
res_dirs, packages = [], []
for aar in all_aars:
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(out, 'unpacked', name)
    classes = os.path.join(out, 'classes-main' if os.path.basename(aar) in main_names else 'classes-test')
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest, [n for n in z.namelist() if n.startswith('res/') or n in ('AndroidManifest.xml', 'R.txt')])
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                add_classes(z.read(n), classes)
    rdir = os.path.join(dest, 'res')
    if os.path.isdir(rdir):
        res_dirs.append(rdir)
        for f in files_under(rdir):
            if os.path.basename(os.path.dirname(f)).startswith('values') and f.endswith('.xml'):
                text = open(f, encoding='utf-8').read()
                new = LSTAR.sub('', ID.sub(r'<item name="\1" type="id"/>', text))
                if new != text:
                    open(f, 'w', encoding='utf-8').write(new)
    rtxt = os.path.join(dest, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        m = re.search(r'package="([^"]+)"', open(os.path.join(dest, 'AndroidManifest.xml')).read())
        packages.append(m.group(1))

own = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
gen, apk = os.path.join(out, 'gen'), os.path.join(out, 'resources.apk')
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', manifest,
       '-I', FRAMEWORK, '-S', res] + [a for d in res_dirs for a in ('-S', d)] + ['-J', gen, '-F', apk]
if packages:
    cmd += ['--extra-packages', ':'.join(sorted(set(packages) - {own}))]
subprocess.run(cmd, check=True)

# eu.quarivia.pay.sdk.R -> main sources; the AARs' R classes -> test sources
own_path = own.replace('.', '/')
for f in files_under(gen):
    rel = os.path.relpath(f, gen)
    target = os.path.join(out, 'r-main' if os.path.dirname(rel) == own_path else 'r-test', rel)
    os.makedirs(os.path.dirname(target), exist_ok=True)
    shutil.move(f, target)

cfg = os.path.join(out, 'classes-test/com/android/tools/test_config.properties')
os.makedirs(os.path.dirname(cfg), exist_ok=True)
with open(cfg, 'w') as f:
    f.write(f'android_resource_apk={apk}\nandroid_custom_package={own}\n')
for d in ('classes-main', 'classes-test'):
    os.makedirs(os.path.join(out, d), exist_ok=True)
open(stamp, 'w').write(listing)
