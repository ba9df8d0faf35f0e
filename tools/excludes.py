#!/usr/bin/env python3
"""Developer tool: finds which source files compile (a fixpoint of javac runs that drops each
file with an error) and writes the rest into pom.xml's compiler excludes and README.md's
"Left out of the build" list. Run after `mvn -q generate-sources` (it needs target/ and R).
Usage: [BUILD_DIR=target] tools/excludes.py [--check] [--why PATH...]
  --check only prints what would be left out; --why prints the errors of the named files"""
import glob, os, re, subprocess, sys, tempfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
roots = ['src/main/java', 'stubs/src/main/java']
build = os.environ.get('BUILD_DIR', 'target')
cpfile = build + '/cp-main.txt'
if not os.path.exists(cpfile):
    subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                    '-Dmdep.outputFile=' + os.path.abspath(cpfile), '-DbuildDir=' + os.path.abspath(build)], check=True)
cp = ':'.join([build + '/classes'] + [j for j in open(cpfile).read().strip().split(':') if j.endswith('.jar')])
gen = glob.glob(build + '/generated-sources/r/**/*.java', recursive=True)
files = sorted(f for r in roots for f in glob.glob(r + '/**/*.java', recursive=True))
first = {f.split('/src/main/java/', 1)[-1] for f in subprocess.run(['git', 'ls-tree', '-r', '--name-only', subprocess.run(
    ['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]],
    capture_output=True, text=True).stdout.split()}
left = set()
errs = {}
while True:
    todo = [f for f in files if f not in left]
    out = tempfile.mkdtemp()
    p = subprocess.run(['javac', '--release', '17', '-nowarn', '-proc:none', '-implicit:none',
                        '-encoding', 'UTF-8', '-Xmaxerrs', '1000000', '-d', out, '-cp', cp]
                       + gen + todo, capture_output=True, text=True)
    subprocess.run(['rm', '-rf', out])
    bad = {m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', p.stderr, re.M)}
    bad = {os.path.relpath(b) for b in bad} - set(gen)
    if not bad:
        if p.returncode != 0:
            sys.exit(p.stderr)
        break
    for b in bad:
        errs[b] = '\n'.join(e for e in re.split(r'\n(?=\S+\.java:\d+: )', p.stderr) if os.path.relpath(e.split(':')[0]) == b)
    left |= bad
    print('round: %d files with errors, %d left out' % (len(bad), len(left)), file=sys.stderr)

def rel(f):
    return f.split('src/main/java/', 1)[1]
new_left = [f for f in left if rel(f) not in first]
if new_left:
    print('NEW FILES THAT DO NOT COMPILE (mend them): ' + ' '.join(sorted(new_left)), file=sys.stderr)
ex = sorted(rel(f) for f in left)
print('%d of %d files compile, %d left out' % (len(files) - len(left), len(files), len(left)))
if '--why' in sys.argv:
    for w in sys.argv[sys.argv.index('--why') + 1:]:
        print(errs.get(os.path.relpath(w), w + ': compiles'))
    sys.exit(0)
if '--check' in sys.argv:
    print('\n'.join(ex)); sys.exit(0)
pom = open('pom.xml').read()
block = ''.join('            <exclude>%s</exclude>\n' % e for e in ex)
pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)',
             lambda m: m.group(1) + block.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
if os.path.exists('README.md'):
    rd = open('README.md').read()
    reasons = dict(re.findall(r'^- `([^`]+)`: (.*)$', rd, re.M))
    lines = ''.join('- `%s`: %s\n' % (f, reasons.get(f, 'not brought in yet')) for f in sorted(left))
    rd = re.sub(r'(<!-- LEFT-OUT-BEGIN -->\n).*?(<!-- LEFT-OUT-END -->)',
                lambda m: m.group(1) + lines + m.group(2), rd, flags=re.S)
    open('README.md', 'w').write(rd)
