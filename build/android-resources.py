#!/usr/bin/env python3
"""Does the Android build steps Maven has no plug-in for, in generate-sources.

- Unzips each AAR copied to target/aars (classes.jar and libs/*.jar into target/classes, res/ kept aside).
- Links the app's resources with the AARs' by Debian's aapt v1 (target/resources.ap_), giving full R classes
  to the app's R packages and, to each library package, an R with only its own symbols.
- Writes co.com.nornevan.network.BuildConfig from the Maven settings, and Robolectric's test_config.properties.
Usage: android-resources.py BASE_URL_API PUSHER_HOST PUSHER_PORT (run from the project's base directory).
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.getcwd()
TARGET = os.path.join(BASE, 'target')
AARS = os.path.join(TARGET, 'aars')
EXPLODED = os.path.join(TARGET, 'aar-exploded')
CLASSES = os.path.join(TARGET, 'classes')
GEN = os.path.join(TARGET, 'generated-sources', 'android')
APP_RES = os.path.join(BASE, 'src', 'main', 'res')
STAGED_RES = os.path.join(TARGET, 'app-res')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGES = ['co.com.nornevan.' + p for p in (
    'bank devolutions dni email feature help loan login main membership phone product profile reload terms '
    'validation').split()] + ['co.nornevan.assistance']


def unzip_aars():
    """Each AAR once: its jars onto the class path, its res/ and R.txt kept for linking."""
    libs = []
    for name in sorted(os.listdir(AARS)):
        if not name.endswith('.aar'):
            continue
        out = os.path.join(EXPLODED, name[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(AARS, name)) as aar:
                aar.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libdir = os.path.join(out, 'libs')
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in sorted(os.listdir(libdir)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as zf:
                    for entry in zf.namelist():
                        if entry.endswith('/') or entry.startswith('META-INF/versions/'):
                            continue
                        if entry.startswith('META-INF/') and not entry.endswith('.kotlin_module'):
                            continue
                        dest = os.path.join(CLASSES, entry)
                        if not os.path.exists(dest):
                            os.makedirs(os.path.dirname(dest), exist_ok=True)
                            with zf.open(entry) as src, open(dest, 'wb') as dst:
                                shutil.copyfileobj(src, dst)
        package = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1)
        libs.append((out, package))
    return libs


def fix_library_res(out):
    """Rewrites what aapt v1 does not read in an AAR's res (once per AAR)."""
    res, fixed = os.path.join(out, 'res'), os.path.join(out, 'res-aapt1')
    if not os.path.isdir(res):
        return None
    if os.path.isdir(fixed):
        return fixed
    shutil.copytree(res, fixed)
    for root, _, files in os.walk(fixed):
        for f in files:
            if not f.endswith('.xml'):
                continue
            path = os.path.join(root, f)
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
            if os.path.basename(root) != 'values' and not os.path.basename(root).startswith('values-'):
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)
    return fixed


def stage_app_res():
    """aapt v1 knows no navigation type: graphs go in as xml, and @navigation/ becomes @xml/."""
    shutil.rmtree(STAGED_RES, ignore_errors=True)
    os.makedirs(STAGED_RES)
    if not os.path.isdir(APP_RES):
        return []
    navigation = []
    for folder in os.listdir(APP_RES):
        dest = 'xml' if folder == 'navigation' else folder
        if folder == 'navigation':
            navigation = [f[:-4] for f in os.listdir(os.path.join(APP_RES, folder)) if f.endswith('.xml')]
        os.makedirs(os.path.join(STAGED_RES, dest), exist_ok=True)
        for f in os.listdir(os.path.join(APP_RES, folder)):
            src = os.path.join(APP_RES, folder, f)
            if f.endswith('.xml'):
                text = open(src, encoding='utf-8').read().replace('@navigation/', '@xml/')
                open(os.path.join(STAGED_RES, dest, f), 'w', encoding='utf-8').write(text)
            else:
                shutil.copy(src, os.path.join(STAGED_RES, dest, f))
    return navigation


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_library_r(package, rtxt, app_symbols):
    """An R for one library package: its own symbols, with the ids of this link."""
    types = {}
    for kind, rtype, name in ((p[0], p[1], p[2]) for p in
                              (l.split(' ', 3) for l in open(rtxt, encoding='utf-8')) if len(p) == 4):
        if (rtype, name) in app_symbols:
            types.setdefault(rtype, []).append((name, *app_symbols[(rtype, name)]))
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(types):
        lines.append('    public static final class %s {' % rtype)
        for name, kind, value in types[rtype]:
            value = value.replace('{', '{ ').replace('}', ' }') if kind == 'int[]' else value
            lines.append('        public static %s %s = %s;' % (kind, name, 'new int[] ' + value if kind == 'int[]' else value))
        lines.append('    }')
    lines.append('}')
    write(os.path.join(GEN, *package.split('.'), 'R.java'), '\n'.join(lines) + '\n')


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if not os.path.exists(path) or open(path, encoding='utf-8').read() != text:
        open(path, 'w', encoding='utf-8').write(text)


def main(base_url, pusher_host, pusher_port):
    os.makedirs(CLASSES, exist_ok=True)
    libs = unzip_aars()
    navigation = stage_app_res()
    res_dirs = [d for d in (fix_library_res(out) for out, _ in libs) if d]
    symbols_dir = os.path.join(TARGET, 'aapt-symbols')
    os.makedirs(symbols_dir, exist_ok=True)
    rgen = os.path.join(TARGET, 'aapt-r')
    shutil.rmtree(rgen, ignore_errors=True)
    os.makedirs(rgen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST,
           '-S', STAGED_RES]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-I', FRAMEWORK, '-J', rgen, '--extra-packages', ':'.join(APP_PACKAGES),
            '--output-text-symbols', symbols_dir, '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    app_symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    nav_class = '    public static final class navigation {\n%s    }\n' % ''.join(
        '        public static final int %s = %s;\n' % (n, app_symbols[('xml', n)][1]) for n in sorted(navigation))
    for root, _, files in os.walk(rgen):
        for f in files:
            text = open(os.path.join(root, f), encoding='utf-8').read()
            if navigation:
                text = text[:text.rstrip().rfind('}')] + nav_class + '}\n'
            write(os.path.join(GEN, os.path.relpath(root, rgen), f), text)
    done = set(APP_PACKAGES) | {'co.com.nornevan.android'}
    for out, package in libs:
        rtxt = os.path.join(out, 'R.txt')
        if package not in done and os.path.isfile(rtxt) and os.path.getsize(rtxt):
            done.add(package)
            write_library_r(package, rtxt, app_symbols)
    write(os.path.join(GEN, 'co', 'com', 'nornevan', 'network', 'BuildConfig.java'),
          'package co.com.nornevan.network;\n\n'
          '/** Generated by build/android-resources.py from the pom\'s settings. */\n'
          'public final class BuildConfig {\n'
          '    public static final String BASE_URL_API = "%s";\n'
          '    public static final String PUSHER_HOST = "%s";\n'
          '    public static final int PUSHER_PORT = %d;\n'
          '}\n' % (base_url, pusher_host, int(pusher_port)))
    write(os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties'),
          'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=co.com.nornevan.android\n'
          % (MANIFEST, os.path.join(TARGET, 'resources.ap_')))


if __name__ == '__main__':
    main(*sys.argv[1:4])
