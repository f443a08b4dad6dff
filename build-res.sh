#!/usr/bin/env bash
# Compiles the resources with Debian's aapt: unpacks each AAR's classes into target/classes,
# makes R for the app and for each library package, and writes the resources apk and
# test_config.properties that Robolectric reads.
set -euo pipefail
target=$1; framework=$2; rpackage=$3
base=$(cd "$(dirname "$0")" && pwd)
aars="$target/aar"; gen="$target/generated-sources/r"
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

resargs=(); packages=()
IFS=: read -r -a files < "$target/aars.txt" || true
for aar in "${files[@]}"; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar); dir="$aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
      # ServiceLoader registrations (ACRA's plugins) stay, as in an APK; files of the same name are merged.
      for svc in $( [ -f "$jar" ] && unzip -Z1 "$jar" 2>/dev/null | grep '^META-INF/services/[^/]' ); do
        mkdir -p "$target/classes/META-INF/services" && unzip -p "$jar" "$svc" >> "$target/classes/$svc"
      done
    done
    # AAR resources are written for aapt2; these rewrites let aapt v1 read them.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' -e 's#</id>##g' \
        -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
run_aapt() {
  aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" "$@" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" --custom-package "$rpackage" --extra-packages "$extra"
}
# A styleable may name an attribute that no library defines: aapt2 accepts that, aapt v1 wants it
# declared, so the ones it reports missing are declared in one more resource folder.
if ! run_aapt > "$target/aapt.log" 2>&1; then
  missing=$(sed -n 's/.*unable to find attribute \([a-zA-Z_]*\)$/\1/p' "$target/aapt.log" | sort -u)
  [ -n "$missing" ] || { cat "$target/aapt.log"; exit 1; }
  mkdir -p "$target/res-extra/values"
  { echo '<resources>'
    for a in $missing; do echo "<attr name=\"$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"; done
    echo '</resources>'; } > "$target/res-extra/values/attrs.xml"
  run_aapt -S "$target/res-extra"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$rpackage
EOF
