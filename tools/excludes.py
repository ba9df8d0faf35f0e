#!/usr/bin/env python3
"""Developer tool: finds which source files compile (a fixpoint of javac runs that drops each
file with an error) and writes the rest into pom.xml's compiler excludes and README.md's
"Left out of the build" list. Run after `mvn -q generate-sources` (it needs target/ and R).
Usage: tools/excludes.py [--check]   (--check only prints what would be left out)"""
import glob, os, re, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
roots = sorted(glob.glob('[0-9][0-9][0-9]_*/src/main/java')) + ['stubs/src/main/java']
cpfile = 'target/cp-main.txt'
if not os.path.exists(cpfile):
    subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                    '-Dmdep.outputFile=' + cpfile], check=True)
cp = ':'.join(['target/classes'] + [j for j in open(cpfile).read().strip().split(':') if j.endswith('.jar')])
gen = glob.glob('target/generated-sources/r/**/*.java', recursive=True)
files = sorted(f for r in roots for f in glob.glob(r + '/**/*.java', recursive=True))
out = 'target/fixpoint'
left = set()
while True:
    todo = [f for f in files if f not in left]
    subprocess.run(['rm', '-rf', out]); os.makedirs(out)
    p = subprocess.run(['javac', '--release', '17', '-nowarn', '-proc:none', '-implicit:none',
                        '-encoding', 'UTF-8', '-Xmaxerrs', '1000000', '-d', out, '-cp', cp]
                       + gen + todo, capture_output=True, text=True)
    bad = {m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', p.stderr, re.M)}
    bad = {os.path.relpath(b) for b in bad} - set(gen)
    if not bad:
        if p.returncode != 0:
            sys.exit(p.stderr)
        break
    left |= bad
    print('round: %d files with errors, %d left out' % (len(bad), len(left)), file=sys.stderr)

def rel(f):
    return f.split('/src/main/java/', 1)[1]
stub_left = [f for f in left if f.startswith('stubs/')]
if stub_left:
    print('stubs that do not compile: ' + ' '.join(sorted(stub_left)), file=sys.stderr)
ex = sorted(rel(f) for f in left)
print('%d of %d files compile, %d left out' % (len(files) - len(left), len(files), len(left)))
if '--check' in sys.argv:
    print('\n'.join(ex)); sys.exit(0)
pom = open('pom.xml').read()
block = ''.join('            <exclude>%s</exclude>\n' % e for e in ex)
pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)',
             lambda m: m.group(1) + block.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
if os.path.exists('README.md'):
    rd = open('README.md').read()
    lines = ''.join('- `%s`: not brought in yet\n' % f for f in sorted(left))
    rd = re.sub(r'(<!-- LEFT-OUT-BEGIN -->\n).*?(<!-- LEFT-OUT-END -->)',
                lambda m: m.group(1) + lines + m.group(2), rd, flags=re.S)
    open('README.md', 'w').write(rd)
