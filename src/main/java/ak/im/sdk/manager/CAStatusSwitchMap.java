/*
 * Maps each Akeychat CAStatus ordinal to a small case number (Normal 1, Missed 2, Cancelled 3,
 * Expired 4), so a switch can branch on plain ints; any other ordinal stays 0.
 */
package ak.im.sdk.manager;

import com.asim.protobuf.Akeychat;

public final class CAStatusSwitchMap {
    public static final int[] $SwitchMap$com$asim$protobuf$Akeychat$CAStatus = new int[Akeychat.CAStatus.values().length];

    static {
        $SwitchMap$com$asim$protobuf$Akeychat$CAStatus[Akeychat.CAStatus.Normal.ordinal()] = 1;
        $SwitchMap$com$asim$protobuf$Akeychat$CAStatus[Akeychat.CAStatus.Missed.ordinal()] = 2;
        $SwitchMap$com$asim$protobuf$Akeychat$CAStatus[Akeychat.CAStatus.Cancelled.ordinal()] = 3;
        $SwitchMap$com$asim$protobuf$Akeychat$CAStatus[Akeychat.CAStatus.Expired.ordinal()] = 4;
    }
}
