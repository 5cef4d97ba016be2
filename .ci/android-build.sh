#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs, links the resources with Debian's aapt (R.java for the
# app and every library package) and tells Robolectric where the manifest, resources and assets are.
set -euo pipefail
cd "$1"
t=$2
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]
done
for f in $t/test-aars/*.aar; do
  unzip -p "$f" classes.jar > $t/test-aar.jar; unzip -qo $t/test-aar.jar -d $t/test-classes -x 'META-INF/*'
done
mkdir -p $t/apklib/viewpagerindicator
unzip -qo $t/apklibs/library-2.4.1.apklib -d $t/apklib/viewpagerindicator
# the app uses only CirclePageIndicator of the apklib's sources
v=$t/generated-sources/viewpagerindicator/com/viewpagerindicator; mkdir -p $v
cp $t/apklib/viewpagerindicator/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java $v/
res=(); pk=()
for d in $t/aar/*/ $t/apklib/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
python3 .ci/make-db.py . $t
# the fonts the code opens from its assets: copies of a font this machine has, under their names
mkdir -p $t/assets/fonts
for n in QCF_BSML numbers amiri-regular QCF_P006 QCF_P213 QCF_P270 QCF_P565 QCF_P576; do
  cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf $t/assets/fonts/$n.ttf
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pk[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A $t/assets -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=net.lanvivex.android.mohafez.lite
P
STAND_IN_DIR=$t/stand-in bash .ci/stand-in.sh prepare
