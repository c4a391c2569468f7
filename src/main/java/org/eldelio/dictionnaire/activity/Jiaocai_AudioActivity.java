package org.eldelio.dictionnaire.activity;

/**
 * VIP 课文的播放：JiaocaiitemFragment 在 vip/verify 通过后打开，播放与 Jiaocai_AudioActivity2 相同。
 */
public class Jiaocai_AudioActivity extends Jiaocai_AudioActivity2 {
}
