package ak.im.ui.fragment

import ak.im.modules.redpacket.FortuneData
import ak.im.modules.redpacket.FortuneData2
import io.reactivex.functions.Function

/**
 * Takes my fortune out of the wallet server's reply; a refused request becomes an error.
 */
class FortuneDataMapper : Function<FortuneData2, FortuneData> {
    override fun apply(t: FortuneData2): FortuneData {
        if (t.returnCode != 0) {
            throw IllegalStateException("fortune query refused:${t.returnCode},${t.description}")
        }
        return t.data ?: throw IllegalStateException("fortune reply without data")
    }
}
