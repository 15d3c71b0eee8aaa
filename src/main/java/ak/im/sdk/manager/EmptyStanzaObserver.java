/*
 * Observer for stanza streams whose onNext discards every emitted stanza, holding the
 * AppConfigManager it was built with.
 */
package ak.im.sdk.manager;

import ak.rx.BaseObserver;

import org.jivesoftware.smack.packet.Stanza;

class EmptyStanzaObserver extends BaseObserver<Stanza> {
    final AppConfigManager appConfigManager;

    EmptyStanzaObserver(AppConfigManager appConfigMgr) {
        appConfigManager = appConfigMgr;
    }

    @Override
    public void onNext(Stanza event) {
        //啥子都不干
    }
}
