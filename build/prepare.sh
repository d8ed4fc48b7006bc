#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml, exec "prepare"):
#  1. copies src/main/java, less the files in build/not-compiled.txt, to target/src (the compiled sources);
#  2. unpacks the classes of each AAR dependency onto the class path (target/classes, target/test-classes);
#  3. makes R for the app and for each AAR package with Debian's aapt, and the resource package
#     Robolectric reads (target/app.ap_, named by com/android/tools/test_config.properties).
set -euo pipefail
top=$(pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk

# 1. sources
rm -rf "$t/src"; mkdir -p "$t/src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$t/all-sources.txt"
grep -v '^\s*\(#\|$\)' build/not-compiled.txt | sort -u > "$t/not-compiled.sorted" || true
comm -23 "$t/all-sources.txt" "$t/not-compiled.sorted" > "$t/compiled-sources.txt"
tar -C src/main/java -cf - -T "$t/compiled-sources.txt" | tar -C "$t/src" -xf -

# 2. AAR classes, and their resources for aapt
unpack() { # $1 = aars folder, $2 = classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); x="$1/x/$name"
    rm -rf "$x"; mkdir -p "$x"
    unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class'
    for j in "$x"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class'; done
    if [ -d "$x/res" ]; then
      # aapt v1 reads neither <id name=".."/> nor a format on an android: attr
      find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      echo "$x/res" >> "$1/res-dirs.txt"
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1 >> "$1/packages.txt"
    fi
  done
}
rm -f "$t"/aars/*/res-dirs.txt "$t"/aars/*/packages.txt
unpack "$t/aars/main" "$t/classes"
unpack "$t/aars/test" "$t/test-classes"

# 3. R and the resource package
own_packages="com.melvero.auth0 com.melvero.arity com.selrator.appex com.ixtaren.movement.debugging"
extra=$( (cat "$t/aars/main/packages.txt" 2>/dev/null; echo $own_packages | tr ' ' '\n') | grep -v '^com.quaridor.frn.android$' | sort -u | paste -sd: -)
res_args=(-S src/main/res)
while read -r d; do res_args+=(-S "$d"); done < <(cat "$t/aars/main/res-dirs.txt" 2>/dev/null)
mkdir -p src/main/assets "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -A src/main/assets -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/app.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.quaridor.frn.android
PROPS
