#!/usr/bin/env bash
# Does here what Android's Gradle plugin does elsewhere, for Maven (run in generate-sources):
# 1. unpacks the AAR dependencies: their classes go into target/classes (test-only AARs into
#    target/test-classes), their resources are fixed where Debian's aapt v1 rejects them;
# 2. links the app's and the AARs' resources with aapt into target/resources.apk (read by
#    Robolectric) and R classes for every package, compiled into target/classes;
# 3. makes the stand-in server's certificate, the trust store and the hosts file that point the
#    app's server names at this machine (target/standin).
# Each step runs again only when its inputs changed.
set -euo pipefail
base=$1
target=$base/target
aars=$target/aars
unpacked=$aars/unpacked
mkdir -p "$target/classes" "$target/test-classes"

if [ ! -f "$unpacked/.done" ] || [ -n "$(find "$aars/main" "$aars/test" -name '*.aar' -newer "$unpacked/.done")" ]; then
  rm -rf "$unpacked"
  mkdir -p "$unpacked"
  for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
    name=$(basename "$aar" .aar)
    classes=$target/classes
    if [ "$(basename "$(dirname "$aar")")" = test ]; then
      if [ -f "$aars/main/$name.aar" ]; then continue; fi
      classes=$target/test-classes
    fi
    unzip -qo "$aar" -d "$unpacked/$name"
    for jar in "$unpacked/$name"/classes.jar "$unpacked/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    res=$unpacked/$name/res
    [ -d "$res" ] || continue
    find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
    find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
    find "$res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
  done
  touch "$unpacked/.done"
fi

gen=$target/generated-r
if [ ! -f "$gen/.done" ] || [ "$unpacked/.done" -nt "$gen/.done" ] || [ "$base/src/main/AndroidManifest.xml" -nt "$gen/.done" ] \
   || [ -n "$(find "$base/src/main/res" -newer "$gen/.done" | head -1)" ]; then
  rm -rf "$gen"
  mkdir -p "$gen"
  args=(-S "$base/src/main/res")
  packages=()
  for dir in "$unpacked"/*/; do
    if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
  extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
  aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.apk"
  find "$gen" -name R.java > "$gen/sources.txt"
  javac -nowarn -encoding UTF-8 -d "$target/classes" @"$gen/sources.txt"
  touch "$gen/.done"
fi

standin=$target/standin
if [ ! -f "$standin/trust.jks" ]; then
  rm -rf "$standin"
  mkdir -p "$standin"
  hosts=$(grep -v '^#' "$base/stubs/server/hosts.txt" | xargs)
  san=$(printf 'dns:%s,' $hosts localhost)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
    -ext "SAN=${san}ip:127.0.0.1" -keystore "$standin/server.p12" -storetype PKCS12 -storepass standin
  keytool -exportcert -rfc -alias standin -keystore "$standin/server.p12" -storepass standin > "$standin/server.pem"
  keytool -importcert -noprompt -alias standin -file "$standin/server.pem" -keystore "$standin/trust.jks" \
    -storepass standin -storetype JKS
  { echo "127.0.0.1 localhost $(hostname)"; echo "127.0.0.1 $hosts"; } > "$standin/hosts"
fi
