#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes in target/classes,
# makes their resources readable by aapt v1, and compiles all resources: R.java for the app and each library
# package, and target/resources.ap_ for Robolectric.
set -e
T=target
mkdir -p $T/generated-sources/r $T/classes
RES=""; PKGS=""
for f in $T/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename $f)")
  [ -d "$d/res/values" ] && sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' "$d"/res/values/values.xml
  [ -d "$d/res" ] && find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x "META-INF/*")
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" "META-INF/*.kotlin_module" 2>/dev/null || true)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES="$RES -S $d/res"
  # every library whose code uses its own R (non-empty R.txt) gets an R class in its package
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" -F $T/resources.ap_
