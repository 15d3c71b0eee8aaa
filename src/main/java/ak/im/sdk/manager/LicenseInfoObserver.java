/*
 * For license-info replies only, copies the license info from the protobuf response into
 * AppConfigManager's licenseInfo field and posts a LicenseChangedEvent; other stanza types are
 * ignored.
 */
package ak.im.sdk.manager;

import ak.group.event.LicenseChangedEvent;
import ak.im.utils.EventBusHelper;
import ak.rx.BaseObserver;
import im.smack.LicenseInfoIq;

import com.asim.protobuf.Akeychat.LicenseInfoResponse;

import org.jivesoftware.smack.packet.Stanza;

class LicenseInfoObserver extends BaseObserver<Stanza> {
    final AppConfigManager appConfigManager;

    LicenseInfoObserver(AppConfigManager appConfigMgr) {
        appConfigManager = appConfigMgr;
    }

    @Override
    public void onNext(Stanza stanza) {
        if (stanza instanceof LicenseInfoIq) {
            LicenseInfoIq infoIq = (LicenseInfoIq) stanza;
            LicenseInfoResponse response = infoIq.getMResponse();
            // Written before the event is posted, so listeners reading the field see the new
            // value.
            appConfigManager.licenseInfo = response.getLicenseInfo();
            EventBusHelper.sendEvent(new LicenseChangedEvent());
        }
    }
}
