#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs, makes R with aapt,
# generates CSProto with protoc and builds the libplayer stand-in with gcc.
set -e
mkdir -p target/classes target/aar target/gen target/generated-sources/proto target/native
S=""; P=""
for a in target/aars/*.aar; do
  n=$(basename $a .aar); d=target/aar/$n
  rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../../../$a)
  [ -f $d/classes.jar ] && (cd target/classes && unzip -qo ../aar/$n/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
for a in target/apklibs/*.apklib; do
  d=target/apklib/$(basename $a .apklib)
  rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../../../$a)
  S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
# The code calls two PullToRefreshBase members that 2.1.1 keeps package-private or lacks (setState, setCurrentMode),
# and API 35's LinearLayout made hasDividerBeforeChildAt protected: open them up in the unpacked sources.
P2R=target/apklib/pulltorefresh/src/com/handmark/pulltorefresh/library/PullToRefreshBase.java
sed -i 's/^\tfinal void setState(State state, final boolean... params) {/\tpublic final void setCurrentMode(Mode mode) {\n\t\tmCurrentMode = mode;\n\t}\n\n\tpublic final void setState(State state, final boolean... params) {/' $P2R
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' target/apklib/viewpagerindicator/src/com/viewpagerindicator/IcsLinearLayout.java
aapt package -f -m --auto-add-overlay -J target/gen -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  --extra-packages "com.seldaro.yxgllib:com.seldaro.dq_library_union$P"
if [ -d src/main/proto ]; then
  protoc -Isrc/main/proto --java_out=lite:target/generated-sources/proto src/main/proto/*.proto
fi
JH=$(dirname $(dirname $(readlink -f $(which javac))))
gcc -shared -fPIC -O2 -I$JH/include -I$JH/include/linux -o target/native/libplayer.so stubs/native/player.c -lpthread
