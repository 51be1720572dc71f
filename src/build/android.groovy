// The Android part of the build, run by gmavenplus at `initialize`:
// 1. copies src/main/java, less the files listed in the pom's build.excluded, to target/included-src,
//    with stubs/jp (the device-finder replacement, which the program calls at run time);
// 2. puts each resolved AAR's classes.jar on the class path in place of the AAR;
// 3. compiles the manifest, src/main/res, src/main/assets and the AARs' res/ with Debian's aapt into
//    target/resources.ap_, adding the libraries' R classes (the app's R is the committed one);
// 4. points Robolectric at that resource package (com/android/tools/test_config.properties);
// 5. adds the rest of stubs/ (the stand-ins for devices, native code and servers) to the test sources.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipFile

def copy = { File from, File to ->
    to.parentFile.mkdirs()
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
}

def base = project.basedir
def target = new File(project.build.directory)
def javaDir = new File(base, 'src/main/java')
def included = new File(target, 'included-src')
def excluded = (project.properties['build.excluded'] ?: '').readLines()*.trim().findAll { it } as Set

included.deleteDir()
included.mkdirs()
javaDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = javaDir.toPath().relativize(f.toPath()).toString()
    if (!excluded.contains(rel)) copy(f, new File(included, rel))
}
def stubsDir = new File(base, 'stubs')
def testStubs = new File(target, 'test-stubs-src')
testStubs.deleteDir()
stubsDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = stubsDir.toPath().relativize(f.toPath()).toString()
    copy(f, new File(rel.startsWith('jp/') ? included : testStubs, rel))
}

// Packages whose R class is committed in src/main/java: aapt must not make a second one.
def committedR = [] as Set
javaDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (f.name == 'R.java') committedR << javaDir.toPath().relativize(f.parentFile.toPath()).toString().replace('/', '.')
}

def aarDir = new File(target, 'aar')
aarDir.mkdirs()
def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def name = "${a.groupId}_${a.artifactId}-${a.version}"
    def jar = new File(aarDir, "${name}.jar")
    def res = new File(aarDir, "${name}/res")
    def pkg = null
    new ZipFile(a.file).withCloseable { zip ->
        zip.entries().each { e ->
            if (e.directory) return
            File out = null
            if (e.name == 'classes.jar') out = jar
            else if (e.name.startsWith('res/')) out = new File(aarDir, "${name}/${e.name}")
            else if (e.name == 'AndroidManifest.xml') pkg = (zip.getInputStream(e).text =~ /package="([^"]+)"/)[0][1]
            if (out != null && !out.exists()) {
                out.parentFile.mkdirs()
                out.withOutputStream { it << zip.getInputStream(e) }
                // Debian's framework-res is API 29's: it lacks the attribute android:lStar (API 31)
                if (e.name.startsWith('res/values')) out.text = out.text.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
            }
        }
    }
    if (!jar.exists()) new java.util.jar.JarOutputStream(new FileOutputStream(jar)).close()
    a.file = jar
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    a.artifactHandler = handler
    if (res.isDirectory() && !committedR.contains(pkg)) {
        resDirs << res
        packages << pkg
    }
}

def apk = new File(target, 'resources.ap_')
def gen = new File(target, 'aapt-gen')
gen.deleteDir()
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['android.framework.res'],
           '-S', new File(base, 'src/main/res').path] +
          resDirs.collectMany { ['-S', it.path] } +
          ['-A', new File(base, 'src/main/assets').path, '-F', apk.path, '-J', gen.path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.waitForProcessOutput(err, err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n${err}")
// This aapt writes one R.java, of the manifest's package, and no --extra-packages: each library gets a copy.
def rText = new File(gen, 'R.java').text
packages.unique().each { pkg ->
    def out = new File(included, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = rText.replaceFirst(/(?m)^package [\w.]+;/, "package ${pkg};")
}

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_merged_assets=${new File(base, 'src/main/assets').path}
android_resource_apk=${apk.path}
android_custom_package=com.obvovan.printservice
"""

project.addTestCompileSourceRoot(testStubs.path)
