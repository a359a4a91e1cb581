# Builds the template APK (a WebView shell) and the debug keystore that the app carries as assets.
# Run from the project root by aapt.sh; needs target/tools from `mvn initialize`.
set -e
T=target/template; L=target/tools/android-all.jar
rm -rf $T; mkdir -p $T/classes $T/dex target/assets
javac --release 8 -cp $L -d $T/classes $(find template/src -name '*.java')
java -cp target/tools/r8.jar com.android.tools.r8.D8 --min-api 24 --lib $L --output $T/dex $(find $T/classes -name '*.class')
# Placeholder launcher icons: the app's own icon at the five densities IconProcessor writes.
for d in mdpi hdpi xhdpi xxhdpi xxxhdpi; do mkdir -p $T/res/mipmap-$d; cp src/main/res/mipmap-mdpi/ic_launcher.png $T/res/mipmap-$d/; done
aapt package -f -M template/AndroidManifest.xml -S $T/res -I /usr/share/android-framework-res/framework-res.apk -F target/template-unsigned.ap_
(cd $T/dex && aapt add -f ../../template-unsigned.ap_ classes.dex >/dev/null)
cp target/template-unsigned.ap_ target/assets/template.apk
rm -f target/assets/debug.p12
keytool -genkeypair -keystore target/assets/debug.p12 -storetype PKCS12 -storepass android -keypass android \
    -alias androiddebugkey -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=Android Debug,O=Android,C=US" 2>/dev/null
