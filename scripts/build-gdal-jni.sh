#!/usr/bin/env bash
# Builds GDAL's Java natives (libgdalalljni.so) from Debian's own gdal source package against
# libgdal-dev with swig; the Java side is the Maven artifact org.gdal:gdal:3.6.0.
# Output: gdal-jni/ in the checkout (or $GDAL_JNI_DIR). Does nothing when the library is there.
set -euo pipefail
out="${GDAL_JNI_DIR:-$(cd "$(dirname "$0")/.." && pwd)/gdal-jni}"
[ -f "$out/libgdalalljni.so" ] && exit 0

export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq libgdal-dev swig g++ dpkg-dev default-jdk-headless >/dev/null

# a deb-src entry made from the machine's own apt source
if ! grep -rqs '^\(Types:.*deb-src\|deb-src \)' /etc/apt/sources.list /etc/apt/sources.list.d/; then
    if [ -f /etc/apt/sources.list.d/debian.sources ]; then
        sed 's/^Types: deb$/Types: deb-src/' /etc/apt/sources.list.d/debian.sources > /etc/apt/sources.list.d/gdal-src.sources
    else
        grep '^deb ' /etc/apt/sources.list | sed 's/^deb /deb-src /' > /etc/apt/sources.list.d/gdal-src.list
    fi
    apt-get update -qq
fi

work="$(mktemp -d)"
trap 'rm -rf "$work"' EXIT
cd "$work"
apt-get source -qq --download-only "gdal=$(dpkg-query -W -f='${source:Version}' libgdal-dev)"
dpkg-source -x --skip-patches gdal_*.dsc src >/dev/null
cd src/swig
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
for m in gdalconst gdal ogr osr; do
    mkdir -p "java/$m"
    swig -c++ -java -package "org.gdal.$m" -outdir "java/$m" -Iinclude -Iinclude/java \
        -I/usr/include/gdal -o "${m}_wrap.cpp" "include/$m.i"
done
mkdir -p "$out"
g++ -shared -fPIC -O2 -w -I/usr/include/gdal -I "$jdk/include" -I "$jdk/include/linux" \
    gdalconst_wrap.cpp gdal_wrap.cpp ogr_wrap.cpp osr_wrap.cpp -o "$out/libgdalalljni.so" -lgdal
echo "built $out/libgdalalljni.so"
