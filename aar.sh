#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes onto the class path, res and assets
# to aapt), links all resources with Debian's aapt into target/app.ap_ and R.java for every
# package, and tells Robolectric where the manifest and the resources are.
set -e
t=$PWD/target; S=(-S src/main/res); P=
mkdir -p $t/classes $t/test-classes/com/android/tools $t/assets $t/r
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -q -o $a -d $d
  case $(basename $a) in androidx.test.*) c=$t/test-classes ;; *) c=$t/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -q -o $j -d $c; done
  [ -d $d/assets ] && cp -r $d/assets/. $t/assets
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    S+=(-S $d/res); P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r --extra-packages ${P#:} -F $t/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fendezo.soccerpredictions\n' \
  $PWD/src/main/AndroidManifest.xml $t/app.ap_ > $t/test-classes/com/android/tools/test_config.properties
