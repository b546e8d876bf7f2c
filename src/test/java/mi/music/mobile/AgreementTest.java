/*
 * Checks the agreement page. Its body text must equal the 使用协议 value in the saved 配置文件. Agreeing
 * must write 同意 to the 使用协议 file and move on to PlayerActivity2. Exit or back must only finish the
 * page.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stub.service.Phone;

public class AgreementTest extends AppTest {

    @Test
    public void showsConfigTextAndAgreeingGoesHome() {
        configSaved();
        AgreementActivity agreement = open(AgreementActivity.class);
        String text = agreement.contentText.getText().toString();
        assertTrue(read(DATA + "配置文件").contains("使用协议=\"" + text + "\""));

        agreement.agreeButton.performClick();

        assertEquals("同意", read(agreement.getFilesDir() + "/使用协议"));
        assertTrue(Phone.follow() instanceof PlayerActivity2);
    }

    @Test
    public void exitAndBackCloseThePageWithoutConsent() {
        configSaved();
        AgreementActivity agreement = open(AgreementActivity.class);
        agreement.exitButton.performClick();
        assertTrue(agreement.isFinishing());

        AgreementActivity again = open(AgreementActivity.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // An empty read here means neither exit nor back may write the consent file; only
        // agreeButton writes it.
        assertEquals("", read(again.getFilesDir() + "/使用协议"));
    }
}
