#!/usr/bin/env bash
# Build step run by the pom (generate-sources): what the Android Gradle plugin would do, with plain tools.
# 1. unpack each AAR (classes into target/classes, test AARs into target/test-classes) and fix its res for aapt v1;
# 2. make the asset databases from src/main/db/*.sql; run Debian's aapt: R.java for the app and each library package, and the resources apk Robolectric loads;
# 3. make the stand-in server's TLS key store and the JVM's trust store (keytool).
# usage: android-build.sh BASEDIR TARGET FRAMEWORK_RES_APK TLS_PASSWORD
set -euo pipefail
base=$1 target=$2 framework=$3 pw=$4
aar=$target/aar
mkdir -p "$aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$base/src/main/assets"

unpack() { # $1 = aar file, $2 = where its classes go
  local name dir
  name=$(basename "$1" .aar); dir=$aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    # aapt v1 fix-ups
    if [ -d "$dir/res" ]; then
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -path '*values*' -exec perl -0pi -e '
        s/<id name=/<item type="id" name=/g;
        s/(<attr name="android:[^"]*") format="[^"]*"/$1/g;
        s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
        s/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
        s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
        s/<item name="android:lStar">/<item name="android_lStar">/g;' {} +
      find "$dir/res" -name '*.xml' -path '*color*' -exec perl -pi -e 's/android:lStar=/app:lStar=/g; s/(<selector|<color)(?![^>]*xmlns:app)/$1 xmlns:app="http:\/\/schemas.android.com\/apk\/res-auto"/ if /android:lStar|app:lStar/' {} +
    fi
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2" || [ $? -eq 11 ]; fi # 11: nothing but META-INF
  done
}

res_dirs=() packages=()
for f in "$target"/aars/main/*.aar; do
  unpack "$f" "$target/classes"
  d=$aar/$(basename "$f" .aar)
  [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for f in "$target"/aars/test/*.aar; do [ -e "$f" ] && unpack "$f" "$target/test-classes"; done

# ids referred to as @id/x before any @+id/x declares them
ids=$target/generated-res/values
mkdir -p "$ids"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$base/src/main/res" "$aar"/*/res 2>/dev/null | sed 's/@+id\///' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > "$ids/ids.xml"

# assets: src/main/assets plus the asset databases the start copies, made from their schema scripts
assets=$target/assets
rm -rf "$assets" && mkdir -p "$assets" && cp -r "$base/src/main/assets/." "$assets/"
for sql in "$base"/src/main/db/*.sql; do
  python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2],encoding="utf-8").read()); c.commit()' \
    "$assets/$(basename "$sql" .sql).db" "$sql"
done

packages+=(com.calvazo.mhbsdk) # the vendored health-bank SDK in src/main/java reads its own R
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
  -S "$target/generated-res" -A "$assets" -I "$framework" -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"

# SQLCipher's native library, as the app loads it (stand-in: empty)
mkdir -p "$target/native"
gcc -shared -fPIC -o "$target/native/libsqlcipher.so" "$base/stubs/sqlcipher/native/sqlcipher.c"

# the stand-in server's certificate (for every host in stubs/hosts) and the trust store the JVM is given
tls=$target/tls
if [ ! -f "$tls/truststore.jks" ]; then
  mkdir -p "$tls"
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$base/stubs/hosts" | sed 's/,$//')
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.hospital.example \
    -ext "SAN=$san" -keystore "$tls/server.p12" -storetype PKCS12 -storepass "$pw" -keypass "$pw" >/dev/null 2>&1
  keytool -exportcert -rfc -alias standin -keystore "$tls/server.p12" -storetype PKCS12 -storepass "$pw" -file "$tls/server.pem" >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file "$tls/server.pem" -keystore "$tls/truststore.jks" -storetype JKS -storepass "$pw" >/dev/null 2>&1
fi
