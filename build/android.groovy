// Android library build step (phase initialize): puts each AAR's classes on the class path, runs
// Debian's aapt once for the R classes of the library and its view bindings, and writes Robolectric's
// resource config.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def classpathHandler = new DefaultArtifactHandler('jar')
classpathHandler.addedToClasspath = true

def unzip = { File zip, File dir ->
    if (dir.exists()) return
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

// aapt of API 29 rejects a few forms that current AARs use; a rewritten copy of their res folders passes.
def rewriteRes = { File from, File to ->
    if (to.exists()) return
    from.eachFileRecurse { f ->
        if (f.directory) return
        def out = new File(to, from.toPath().relativize(f.toPath()).toString())
        out.parentFile.mkdirs()
        if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml')) {
            out.text = f.text
                .replaceAll(/<id name="/, '<item type="id" name="')
                .replaceAll(/<attr name="android:lStar"\s*\/>/, '<attr name="android_lStar" format="float"/>')
                .replaceAll(/(?m)^.*<item name="android:lStar">.*$\n?/, '')
                .replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                .replaceAll(/<attr format="[^"]*" name="android:/, '<attr name="android:')
        } else {
            out.bytes = f.bytes
        }
    }
}

def resDirs = []
def packages = []
def extras = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}-${a.artifactId}")
    unzip(a.file, dir)
    def manifest = new File(dir, 'AndroidManifest.xml')
    def res = new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    if (res.exists() && res.list().length > 0) {
        def fixed = new File(target, "aar-res/${a.groupId}-${a.artifactId}")
        rewriteRes(res, fixed)
        resDirs << fixed
    }
    if (manifest.exists() && rTxt.exists() && rTxt.length() > 0) {
        packages << (manifest.text =~ /package="([^"]+)"/)[0][1]
    }
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jar ->
        def extra = new DefaultArtifact(a.groupId, "${a.artifactId}-${jar.name - '.jar'}", a.version, a.scope, 'jar', null, classpathHandler)
        extra.file = jar
        extras << extra
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = classpathHandler
}
if (extras) project.artifacts = new LinkedHashSet(project.artifacts + extras)

def manifest = new File(base, 'src/main/AndroidManifest.xml')
def ownRes = [new File(base, 'src/main/res')]
def genDir = new File(target, 'generated-sources/aapt')
def aaptDir = new File(target, 'aapt')
def assets = new File(aaptDir, 'assets')
[genDir, aaptDir, assets].each { it.mkdirs() }
def apk = new File(aaptDir, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', genDir.path, '-F', apk.path, '-A', assets.path]
(ownRes + resDirs).each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', (packages.unique() + ['co.solvilix.android']).join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(new StringBuffer(), err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)

def config = new File(target, 'test-config/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_merged_assets=${assets.path}
android_resource_apk=${apk.path}
android_custom_package=co.solvilix.android.threeds
"""
