#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar (and target/aar-test), puts their classes on the class path
# (target/classes, target/test-classes), merges the assets into target/merged-assets and makes R and the resource
# APK from src/main/res and the AARs' res.
set -e
cd "$(dirname "$0")/.."
T=target
res=""
pkgs=""
unpack() { # aar, classes dir
	d=$T/unpacked/$(basename "$1" .aar)
	rm -rf "$d"; mkdir -p "$d" "$2"
	unzip -q -o "$1" -d "$d"
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && unzip -q -o "$j" -d "$2"
	done
	true
}
rm -rf $T/merged-assets; mkdir -p $T/merged-assets; cp -r src/main/assets/. $T/merged-assets/
for aar in $T/aar/*.aar; do
	unpack "$aar" $T/classes
	d=$T/unpacked/$(basename "$aar" .aar)
	[ -d "$d/res" ] && res="$res -S $d/res"
	[ -d "$d/assets" ] && cp -r "$d/assets/." $T/merged-assets/
	pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
for aar in $T/aar-test/*.aar; do
	[ -f "$aar" ] && unpack "$aar" $T/test-classes
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A $T/merged-assets \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
	--extra-packages "${pkgs#:}" -F $T/resources.ap_
