#!/bin/bash
# Run by Maven (process-resources): puts the AARs' classes on the class paths and packs the app's
# resources with Debian's aapt into the resource apk that Robolectric reads.
set -e
t=target; x=$t/aar-x; res=(); pkgs=()
rm -rf $x $t/gen && mkdir -p $x $t/gen $t/classes $t/test-classes/com/android/tools
for a in $t/aar/*.aar $t/test-aar/*.aar; do
  d=$x/$(basename $a .aar); unzip -q -o $a -d $d
  case $a in $t/test-aar/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -q -o $j -d $out ; done
  [ $out = $t/classes ] || continue
  [ -s $d/R.txt ] && pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  [ -d $d/res ] || continue
  # aapt v1 takes neither aapt2's <id name=""/> nor the API 31 resources, nor android:lStar.
  rm -rf $d/res/*-v31
  find $d/res/values -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  res+=(-S $d/res)
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -m -J $t/gen \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R is the first commit's R.java; the libraries' R classes are compiled from here.
rm $t/gen/com/simple/eatbang/R.java
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
# The upload stand-in's TLS key and certificate, for the host name that Plugin_httpUpload calls.
[ -f $t/upload-host.p12 ] || keytool -genkeypair -keystore $t/upload-host.p12 -storepass changeit -alias upload-host \
  -keyalg RSA -validity 3650 -dname CN=www.upload-host.example -ext san=dns:www.upload-host.example
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.simple.eatbang\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
