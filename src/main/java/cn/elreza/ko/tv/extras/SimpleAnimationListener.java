package cn.elreza.ko.tv.extras;

/**
 * An Animation.AnimationListener whose callbacks do nothing; override only the ones needed.
 */
public class SimpleAnimationListener extends AnimationAdapter {
}
