# Build step run by Maven (generate-sources): unpacks the AAR dependencies, puts their classes into
# target/classes, rewrites their res for Debian's aapt, builds the template APK and debug keystore
# that the app carries as assets, and runs aapt for the app and every library R.
set -e
T=target; rm -rf $T/aar-res $T/generated-sources/r $T/assets; mkdir -p $T/aar-res $T/generated-sources/r $T/classes $T/assets
PKGS=""; RES=""
for f in $T/aar/*.aar; do n=$(basename $f .aar); d=$T/aar/$n; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$n.aar)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../aar/$n/classes.jar -x 'META-INF/MANIFEST.MF')
  [ -d $d/res ] && cp -r $d/res $T/aar-res/$n && RES="$RES -S $T/aar-res/$n"
  [ -s $d/R.txt ] && PKGS="$PKGS:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
grep -rl '<id name' $T/aar-res | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
grep -rl '@id/' $T/aar-res | xargs -r sed -i 's#@id/#@+id/#g'
grep -rl 'name="android:' $T/aar-res | xargs -r sed -i 's#<attr format="[^"]*" name="android:#<attr name="android:#g; s#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g'
[ -f template/build.sh ] && bash template/build.sh
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_ --extra-packages ${PKGS#:}
