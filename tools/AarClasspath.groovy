// Build helper run by gmavenplus at `initialize`: Maven alone can't put Android AARs on a class path.
// It walks the POMs of the declared dependencies (highest version of each module wins, POM
// <dependencyManagement> entries act as constraints), fetches each module by its packaging, unpacks
// each AAR's classes.jar and libs/*.jar, compiles the app's resources with Debian's aapt (R classes
// of every library package included) and hands the whole class path to the project.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact as AetherArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def target = new File(project.build.directory)
def base = project.basedir

def ver = { String v -> new ComparableVersion(v) }
def plainVersion = { String v ->
    if (v == null) return null
    v = v.trim()
    if (!(v.startsWith('[') || v.startsWith('('))) return v
    def parts = v.replaceAll(/[\[\]\(\)]/, '').split(',')
    return parts[0].trim() ?: (parts.length > 1 ? parts[1].trim() : null)
}
// KMP root modules and their -android / -jvm siblings are one module.
def key = { String g, String a -> g + ':' + a.replaceAll(/-(android|jvm)$/, '') }

def descriptors = [:]
def describe = { String g, String a, String v ->
    def id = "$g:$a:$v"
    if (!descriptors.containsKey(id)) {
        try {
            descriptors[id] = system.readArtifactDescriptor(repoSession,
                new ArtifactDescriptorRequest(new AetherArtifact(g, a, 'pom', v), repos, null))
        } catch (Exception e) { descriptors[id] = null }
    }
    descriptors[id]
}

def forced = [:]
project.dependencyManagement?.dependencies?.each { forced[key(it.groupId, it.artifactId)] = it.version }

// Walks from roots; selected maps module key -> [g, a, v]; frozen keys keep their version.
def walk = { List roots, Map selected, Set frozen ->
    def constraints = [:]
    def queue = new ArrayDeque()
    def offer = { String g, String a, String v ->
        def k = key(g, a)
        if (forced[k]) v = forced[k]
        if (v == null) return
        if (constraints[k] && ver(constraints[k]) > ver(v)) v = constraints[k]
        def cur = selected[k]
        if (cur == null || (!frozen.contains(k) && ver(v) > ver(cur[2]))) {
            if (describe(g, a, v) == null && cur != null) return
            selected[k] = [g, a, v]
            queue << k
        }
    }
    roots.each { offer(it[0], it[1], it[2]) }
    while (!queue.isEmpty()) {
        def k = queue.poll()
        def (g, a, v) = selected[k]
        def d = describe(g, a, v)
        if (d == null) continue
        d.managedDependencies.each { m ->
            def mk = key(m.artifact.groupId, m.artifact.artifactId)
            def mv = plainVersion(m.artifact.version)
            if (mv == null || m.scope in ['test', 'import']) return
            if (!constraints[mk] || ver(mv) > ver(constraints[mk])) constraints[mk] = mv
            if (selected[mk] && !frozen.contains(mk) && ver(mv) > ver(selected[mk][2]))
                offer(selected[mk][0], selected[mk][1], mv)
        }
        d.dependencies.each { dep ->
            if (dep.optional || dep.scope in ['test', 'provided', 'system']) return
            offer(dep.artifact.groupId, dep.artifact.artifactId, plainVersion(dep.artifact.version))
        }
    }
    // keep only what the selected versions still reach
    def reached = [] as Set
    def stack = roots.collect { key(it[0], it[1]) }
    while (stack) {
        def k = stack.pop()
        if (!reached.add(k) || selected[k] == null) continue
        def d = describe(*selected[k])
        d?.dependencies?.each { dep ->
            if (!(dep.optional || dep.scope in ['test', 'provided', 'system'])) stack << key(dep.artifact.groupId, dep.artifact.artifactId)
        }
    }
    selected.findAll { reached.contains(it.key) }
}

def fetch = { String g, String a, String v, String ext ->
    try {
        system.resolveArtifact(repoSession, new ArtifactRequest(new AetherArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception e) { null }
}
def hasClasses = { File f -> new ZipFile(f).withCloseable { z -> z.entries().any { it.name.endsWith('.class') } } }

def aarDir = new File(target, 'aar')
def aarRes = []   // [package, res dir]
def jarsOf = { String g, String a, String v ->
    def packaging = 'jar'
    def pomFile = fetch(g, a, v, 'pom')
    if (pomFile) {
        def m = (pomFile.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/)
        packaging = m.find() ? m.group(1) : 'jar'
    }
    if (packaging == 'pom') return []
    def fallback = []   // a jar of resources or native libraries only, when no sibling has classes
    for (cand in [a, a + '-android', a + '-jvm']) {
        for (ext in (packaging == 'aar' ? ['aar', 'jar'] : ['jar', 'aar'])) {
            def f = fetch(g, cand, v, ext)
            if (f == null) continue
            if (ext == 'jar') { if (hasClasses(f)) return [f]; if (!fallback) fallback = [f]; continue }
            def out = new File(aarDir, "$g-$cand-$v")
            if (!new File(out, 'classes.jar').exists()) {
                out.mkdirs()
                new ZipFile(f).withCloseable { z ->
                    z.entries().each { e ->
                        if (e.directory) return
                        def dest = new File(out, e.name)
                        dest.parentFile.mkdirs()
                        dest.bytes = z.getInputStream(e).bytes
                    }
                }
            }
            def man = new File(out, 'AndroidManifest.xml')
            def res = new File(out, 'res')
            if (man.exists() && res.isDirectory() && res.list().length > 0) {
                def pm = (man.text =~ /package="([^"]+)"/)
                if (pm.find()) aarRes << [pm.group(1), res]
            }
            def jars = []
            if (new File(out, 'classes.jar').exists() && hasClasses(new File(out, 'classes.jar'))) jars << new File(out, 'classes.jar')
            new File(out, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << it }
            if (jars) return jars
        }
    }
    fallback
}

def rootsOf = { scopes -> project.dependencies.findAll { it.scope in scopes }.collect { [it.groupId, it.artifactId, it.version] } }
def mainSel = walk(rootsOf(['compile', 'provided']), [:], [] as Set)
def providedKeys = project.dependencies.findAll { it.scope == 'provided' }.collect { key(it.groupId, it.artifactId) } as Set
def testSel = walk(rootsOf(['test']), new LinkedHashMap(mainSel), mainSel.keySet())

def artifacts = new LinkedHashSet()
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
def add = { Map sel, Closure scopeOf ->
    sel.each { k, gav ->
        if (artifacts.any { it.dependencyConflictId.startsWith(k + ':') }) return
        jarsOf(*gav).eachWithIndex { File f, int i ->
            def art = new DefaultArtifact(gav[0], gav[1] + (i == 0 ? '' : '-lib' + i), gav[2], scopeOf(k), 'jar', null, handler)
            art.file = f
            artifacts << art
        }
    }
}
add(mainSel) { k -> providedKeys.contains(k) ? 'provided' : 'compile' }
add(testSel.findAll { !mainSel.containsKey(it.key) }) { k -> 'test' }
project.resolvedArtifacts = artifacts

// ---- resources: aapt over src/main/res and every AAR's res, R classes for each package ----
def gen = new File(target, 'generated-sources/aapt')
def cleanRes = new File(target, 'aar-res')
gen.deleteDir(); gen.mkdirs(); cleanRes.deleteDir()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-S', new File(base, 'src/main/res').path]
def packages = [] as LinkedHashSet
aarRes.eachWithIndex { pr, i ->
    def (pkg, res) = pr
    packages << pkg
    def copy = new File(cleanRes, "$i")
    res.eachFileRecurse { f ->
        if (f.directory) return
        def dest = new File(copy, res.toPath().relativize(f.toPath()).toString())
        dest.parentFile.mkdirs()
        if (f.name.endsWith('.xml')) {
            dest.text = f.getText('UTF-8')
                .replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                .replaceAll(/\s+android:lStar="[^"]*"/, '')
                .replaceAll(/<attr\s+name="android:lStar"\s*\/>/, '')
        } else dest.bytes = f.bytes
    }
    cmd += ['-S', copy.path]
}
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-F', new File(target, 'resources.ap_').path, '-J', gen.path]
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(new StringBuffer(), err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
new File(gen, 'com/seldetix/app/R.java').delete()   // the app's R.java is checked in
project.addCompileSourceRoot(gen.path)

// Robolectric finds the compiled resources through this file on the test class path.
def cfg = new File(target, 'generated-test-resources/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_resource_apk=${new File(target, 'resources.ap_').path}\n" +
        "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}\n" +
        "android_custom_package=com.seldetix.app\n"
