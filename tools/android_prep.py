#!/usr/bin/env python3
"""Fetches the AARs a module pom names (type aar), with their transitive closure, for a Maven build
that has no Android plugin: merges their classes into one jar, sanitizes their res/ for aapt v1 and
writes the aapt arguments.  Usage: android_prep.py MODULE_POM OUT_DIR"""
import hashlib, json, os, re, shutil, subprocess, sys, tempfile, zipfile
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
M2 = os.environ.get("M2_REPO", os.path.expanduser("~/.m2/repository"))
NS = {"m": "http://maven.apache.org/POM/4.0.0"}
SKIP_GROUPS = ("org.jetbrains.kotlin", "org.jetbrains.kotlinx")


def local(g, a, v, ext):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.{ext}")


def mvn(pom_text, goal, extra=()):
    with tempfile.TemporaryDirectory() as d:
        p = os.path.join(d, "pom.xml")
        open(p, "w").write(pom_text)
        cmd = ["mvn", "-q", "-B", "-f", p, goal, *extra]
        if os.environ.get("M2_REPO"):
            cmd.append("-Dmaven.repo.local=" + M2)
        return subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)


def dep_pom(deps):
    items = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        f"<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
        f"</exclusion></exclusions></dependency>" for g, a, v, t in deps)
    return ("<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
            "<groupId>local.prep</groupId><artifactId>prep</artifactId><version>1</version>"
            f"<packaging>pom</packaging><dependencies>{items}</dependencies></project>")


def fetch(coords):
    """Downloads the given (g, a, v, ext) files into the local repository; missing ones are left out."""
    need = [c for c in coords if not os.path.exists(local(*c))]
    if not need:
        return
    if mvn(dep_pom(need), "dependency:resolve").returncode != 0:
        for c in need:  # one by one, so that one missing file does not hide the others
            mvn(dep_pom([c]), "dependency:resolve")


def text(el, tag):
    x = el.find("m:" + tag, NS)
    return x.text.strip() if x is not None and x.text else None


class Pom:
    cache = {}

    @classmethod
    def load(cls, g, a, v):
        key = (g, a, v)
        if key not in cls.cache:
            fetch([(g, a, v, "pom")])
            path = local(g, a, v, "pom")
            cls.cache[key] = cls(path) if os.path.exists(path) else None
        return cls.cache[key]

    def __init__(self, path):
        raw = open(path, encoding="utf-8").read()
        self.gradle = "published-with-gradle-metadata" in raw
        root = ET.fromstring(raw)
        self.parent = None
        par = root.find("m:parent", NS)
        if par is not None:
            self.parent = Pom.load(text(par, "groupId"), text(par, "artifactId"), text(par, "version"))
        self.g = text(root, "groupId") or (text(par, "groupId") if par is not None else None)
        self.v = text(root, "version") or (text(par, "version") if par is not None else None)
        self.packaging = text(root, "packaging") or "jar"
        self.props = dict(self.parent.props) if self.parent else {}
        pr = root.find("m:properties", NS)
        if pr is not None:
            for p in pr:
                self.props[p.tag.split("}")[1]] = (p.text or "").strip()
        self.props.update({"project.version": self.v, "version": self.v, "project.groupId": self.g,
                           "pom.version": self.v, "project.parent.version": self.v})
        self.managed = dict(self.parent.managed) if self.parent else {}
        for d in root.findall("m:dependencyManagement/m:dependencies/m:dependency", NS):
            self.managed[(self.sub(text(d, "groupId")), self.sub(text(d, "artifactId")))] = self.sub(text(d, "version"))
        self.deps = []
        for d in root.findall("m:dependencies/m:dependency", NS):
            if (text(d, "scope") or "compile") not in ("compile", "runtime") or text(d, "optional") == "true":
                continue
            g, a = self.sub(text(d, "groupId")), self.sub(text(d, "artifactId"))
            v = self.sub(text(d, "version")) or self.managed.get((g, a))
            if v:
                self.deps.append((g, a, lower_bound(v)))

    def sub(self, s):
        for _ in range(5):
            if not s or "${" not in s:
                break
            s = re.sub(r"\$\{([^}]+)\}", lambda m: self.props.get(m.group(1), m.group(0)), s)
        return s


def lower_bound(v):
    if v[0] in "[(":
        return v.strip("[]()").split(",")[0].strip() or v.strip("[]()").split(",")[1].strip()
    return v


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (1, p) for p in re.split(r"[.\-]", v)]


def gradle_redirect(g, a, v):
    """Kotlin-multiplatform roots hold no classes: follow the .module file to the JVM variant."""
    fetch([(g, a, v, "module")])
    path = local(g, a, v, "module")
    if not os.path.exists(path):
        return None
    for var in json.load(open(path)).get("variants", []):
        at = var.get("available-at")
        env = var.get("attributes", {}).get("org.jetbrains.kotlin.platform.type")
        if at and env in ("jvm", "androidJvm") and var.get("attributes", {}).get("org.gradle.usage") == "java-runtime":
            return at["group"], at["module"], at["version"]
    return None


def closure(roots, skip):
    chosen, edges = {}, {}
    queue = list(roots)
    while queue:
        g, a, v = queue.pop(0)
        if g.startswith(SKIP_GROUPS) or (g, a) in skip:
            continue
        if (g, a) in chosen and vkey(chosen[(g, a)]) >= vkey(v):
            continue
        pom = Pom.load(g, a, v)
        if pom is None:
            print(f"prep: no pom for {g}:{a}:{v}", file=sys.stderr)
            continue
        chosen[(g, a)] = v
        edges[(g, a)] = [(dg, da) for dg, da, _ in pom.deps]
        queue.extend(pom.deps)
    result = {}
    for (g, a), v in chosen.items():
        pom = Pom.load(g, a, v)
        red = gradle_redirect(g, a, v) if pom.gradle and pom.packaging != "aar" else None
        if red:
            rg, ra, rv = red
            rp = Pom.load(rg, ra, rv)
            result[(rg, ra)] = (rv, rp.packaging if rp else "jar")
            edges[(rg, ra)] = edges.get((g, a), [])
        else:
            result[(g, a)] = (v, pom.packaging)
    return result, edges


def module_deps(pom_path):
    root = ET.parse(pom_path).getroot()
    aars, tests, skip = [], [], set()
    for d in root.findall("m:dependencies/m:dependency", NS):
        g, a, v = text(d, "groupId"), text(d, "artifactId"), text(d, "version")
        if text(d, "type") == "aar":
            (tests if text(d, "scope") == "test" else aars).append((g, a, v))
        else:
            skip.add((g, a))
    return aars, tests, skip


def topo(keys, edges):
    """Dependents before their dependencies (Gradle's overlay order: the first -S wins)."""
    order, seen = [], set()

    def visit(k):
        if k in seen:
            return
        seen.add(k)
        for d in edges.get(k, []):
            if d in keys:
                visit(d)
        order.append(k)
    for k in sorted(keys):
        visit(k)
    return order[::-1]


def merge_jars(jars, out):
    seen = set()
    with zipfile.ZipFile(out + ".tmp", "w", zipfile.ZIP_DEFLATED) as z:
        for j in jars:
            with zipfile.ZipFile(j) as src:
                for info in src.infolist():
                    n = info.filename
                    if n in seen or n.endswith("/") or re.match(r"META-INF/.*\.(SF|RSA|DSA)$", n) \
                            or n == "META-INF/MANIFEST.MF" or n.startswith("META-INF/versions/"):
                        continue
                    seen.add(n)
                    z.writestr(info, src.read(n))
    os.replace(out + ".tmp", out)


def main():
    module_pom, out = sys.argv[1], sys.argv[2]
    aars, tests, skip = module_deps(module_pom)
    stamp_src = repr((aars, tests, sorted(skip))) + "".join(
        open(os.path.join(HERE, f), encoding="utf-8").read() for f in ("android_prep.py", "sanitize_res.py"))
    stamp = hashlib.sha1(stamp_src.encode()).hexdigest()
    stamp_file = os.path.join(out, "stamp")
    if os.path.exists(stamp_file) and open(stamp_file).read() == stamp:
        print("prep: up to date")
        return
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    main_set, edges = closure([(g, a, v) for g, a, v in aars], skip)
    test_set, test_edges = closure([(g, a, v) for g, a, v in tests], skip | set(main_set))
    every = {**main_set, **test_set}
    files = [(g, a, v, "aar" if p == "aar" else "jar") for (g, a), (v, p) in every.items()]
    fetch(files)
    # a pom of packaging "bundle" or similar still ships a jar; some aar roots declare packaging jar
    declared = {(g, a) for g, a, _ in aars + tests}
    files = [(g, a, v, "aar" if (g, a) in declared or os.path.exists(local(g, a, v, "aar")) else e)
             for g, a, v, e in files]
    fetch(files)
    jars, test_jars, res_dirs, packages = [], [], {}, []
    sys.path.insert(0, HERE)
    import sanitize_res
    for g, a, v, ext in files:
        path = local(g, a, v, ext)
        if not os.path.exists(path):
            print(f"prep: missing {g}:{a}:{v}:{ext}", file=sys.stderr)
            continue
        target = test_jars if (g, a) in test_set else jars
        if ext == "jar":
            target.append(path)
            continue
        d = os.path.join(out, "aar", f"{g}__{a}")
        with zipfile.ZipFile(path) as z:
            z.extractall(d)
        if os.path.exists(os.path.join(d, "classes.jar")):
            target.append(os.path.join(d, "classes.jar"))
        libs = os.path.join(d, "libs")
        if os.path.isdir(libs):
            target.extend(os.path.join(libs, f) for f in sorted(os.listdir(libs)) if f.endswith(".jar"))
        if (g, a) in test_set:
            continue
        manifest = os.path.join(d, "AndroidManifest.xml")
        if os.path.exists(manifest):
            pkg = ET.parse(manifest).getroot().get("package")
            if pkg and pkg not in packages:
                packages.append(pkg)
        res = os.path.join(d, "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            sanitize_res.sanitize(res)
            res_dirs[(g, a)] = res
    merge_jars(jars, os.path.join(out, "aar-classes.jar"))
    merge_jars(test_jars, os.path.join(out, "aar-test-classes.jar"))
    order = [k for k in topo(set(res_dirs), edges) if k in res_dirs]
    with open(os.path.join(out, "aapt-args.txt"), "w") as f:
        for k in order:
            f.write("-S\n" + os.path.abspath(res_dirs[k]) + "\n")
    open(os.path.join(out, "packages.txt"), "w").write(":".join(packages) + "\n")
    open(stamp_file, "w").write(stamp)
    print(f"prep: {len(jars)} jars, {len(res_dirs)} res dirs, {len(packages)} packages")


if __name__ == "__main__":
    main()
