mkdir -p target/gen; S=; P=
for a in target/aar/*.aar; do
 d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d target/classes
 [ -d $d/res ] && S="$S -S $d/res"
 P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res$S -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.ap_ --custom-package com.melrorel.campusshield --extra-packages ${P#:} &&
javac -nowarn -d target/classes $(find target/gen -name R.java)
