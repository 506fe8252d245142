/*
 * Stand-in for the battle engine's native library (libKOFrameWork.so), which CalviLioEngine loads
 * in its static initializer. The engine is not rebuilt: its JNI entry points are played by the Java
 * stand-ins in stubs/cn/elreza/battle/sdk/jni and stubs/org/android/util/jni, so this library only
 * has to load. The build compiles it with gcc into target/native, which the tests' library path names.
 */
int ko_framework_standin;
