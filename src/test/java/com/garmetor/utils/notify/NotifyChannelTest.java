/*
 * Sends templates through each NotifyChannel and checks what arrives. Mail goes to a GreenMail
 * SMTP server in this JVM, and SMS and site messages land in ExampleNotify's SENT_SMS and
 * SENT_SITE lists. Corp wechat messages go to a child Java process, which CorpWechatUtils is
 * pointed at through a system property. Templates are stored in TEMPLATES once for all tests. Each
 * test starts with empty mailboxes and lists and no site config in Redis under KEY.
 */
package com.garmetor.utils.notify;

import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSONObject;
import com.garmetor.example.ExampleApplication;
import com.garmetor.utils.corpwechat.util.CorpWechatUtils;
import com.garmetor.utils.syscontext.BaseSysUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.time.LocalDateTime;
import java.util.*;
import java.util.function.Consumer;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

import static com.garmetor.example.ExampleNotify.*;
import static com.garmetor.utils.notify.NotifyChannel.*;
import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NotifyChannelTest {
    static final GreenMail MAIL = new GreenMail(ServerSetupTest.SMTP);
    /**
     * name fills the placeholders; subject, linkAddr and siteId are the values the website channel
     * reads.
     */
    static final Map<String, String> VALS = Map.of("name", "Ann", "subject", "1", "linkAddr", "/m/1", "siteId", "3");
    /**
     * This is the site config key; the test that changes corp credentials writes it, and every
     * test starts with it deleted.
     */
    static final String KEY = "ST_SZ:SZ";
    static Process standIn;
    static String base;
    @Autowired
    StringRedisTemplate redis;

    @BeforeAll
    static void start() throws Exception {
        MAIL.start();
        // The java launcher runs a single source file directly, so the child needs no build step.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CorpWechatStandIn.java",
                "0", "example-corp:example-secret", "expired-corp:s:0").start();
        // Blocks until the child prints its first line, then drops five characters and uses the
        // rest as the port. The server is therefore up before any test runs.
        base = "http://127.0.0.1:" + new Scanner(standIn.getInputStream()).nextLine().substring(5);
        // Set before any channel call, so CorpWechatUtils sends to the child.
        System.setProperty(CorpWechatUtils.API_BASE_PROPERTY, base);
        // greet is the working template; the others are disabled, not yet started, or already
        // ended.
        put("greet", t -> {});
        put("off", t -> t.enable = 0);
        put("early", t -> t.start = LocalDateTime.now().plusHours(1));
        put("late", t -> t.end = LocalDateTime.now().minusHours(1));
    }

    /**
     * Every template gets the same title, body, type, phones and user ids before change applies
     * its one difference.
     */
    static void put(String symbol, Consumer<Template> change) {
        Template t = new Template();
        t.title = "Hello {name}";
        t.body = "<b>Hi {name}</b>";
        t.type = "notice";
        t.phones = Set.of("13800000000");
        t.userIds = Set.of(5L);
        change.accept(t);
        TEMPLATES.put(symbol, t);
    }

    @AfterAll
    static void stop() {
        MAIL.stop();
        standIn.destroy();
        System.clearProperty(CorpWechatUtils.API_BASE_PROPERTY);
        TEMPLATES.clear();
    }

    @BeforeEach
    void clear() throws Exception {
        // The mailbox and capture lists are static and shared, so each test starts with them
        // empty.
        MAIL.purgeEmailFromAllMailboxes();
        SENT_SMS.clear();
        SENT_SITE.clear();
        redis.delete(KEY);
    }

    static String chat() {
        return HttpUtil.get(base + "/standin/messages?chatid=example-chat");
    }

    @Test
    void email() throws Exception {
        // The {name} placeholders in title and body are filled in, and the body goes out as HTML.
        EMAIL.send("greet", VALS, List.of("ann@example.test"));
        MimeMessage m = MAIL.getReceivedMessages()[0];
        assertEquals("Hello Ann", m.getSubject());
        assertEquals("ann@example.test", m.getAllRecipients()[0].toString());
        String raw = GreenMailUtil.getWholeMessage(m);
        assertTrue(raw.contains("text/html") && raw.contains("<b>Hi Ann</b>"), raw);
    }

    @Test
    void smsToTargetsElseTemplatePhones() {
        SMS.send("greet", VALS, List.of("13900000000"));
        // With no targets, the template's phones are used; each entry is the number followed by
        // the rendered body.
        SMS.send("greet", VALS, null);
        assertEquals(List.of("13900000000 <b>Hi Ann</b>", "13800000000 <b>Hi Ann</b>"), SENT_SMS);
    }

    @Test
    void siteMessageToTargetsElseTemplateUsersSubjectRequired() {
        // A target "7" becomes recipient id 7, and linkAddr, siteId and subject come from the
        // values. An empty target list falls back to the template's user ids.
        WEBSITE.send("greet", VALS, List.of("7"));
        WEBSITE.send("greet", VALS, List.of());
        assertEquals("SaveSiteMessageDTO{typeId='notice', title='Hello {name}', recipientIds=[7], content='<b>Hi Ann</b>', "
                + "linkAddr='/m/1', siteId=3, subject=1}", SENT_SITE.get(0).toString());
        assertEquals(List.of(5L), SENT_SITE.get(1).getRecipientIds());
        // Without subject the send fails with IllegalArgumentException and nothing is recorded, so
        // the list still holds two entries.
        assertThrows(IllegalArgumentException.class, () -> WEBSITE.send("greet", Map.of("name", "Ann"), null));
        assertEquals(2, SENT_SITE.size());
    }

    @Test
    void corpWechat() {
        // With no targets, the message is later found among those the child returns for
        // example-chat.
        CORP_WECHAT.send("greet", VALS, null);
        assertTrue(chat().contains("\"<b>Hi Ann</b>\""));
    }

    @Test
    void corpWechatTokenRefusedByApi() {
        // Copies the current system config, gives it other corp credentials and stores it under
        // KEY, where the channel picks it up for this send.
        JSONObject conf = (JSONObject) JSONObject.toJSON(BaseSysUtil.getSysConfig());
        conf.put("corpId", "expired-corp");
        conf.put("corpMessageSecret", "s");
        redis.opsForValue().set(KEY, conf.toJSONString());
        try {
            // The child refuses the token, and the send throws with the API's message. The finally
            // block removes the key even if an assertion fails.
            Exception e = assertThrows(RuntimeException.class, () -> CORP_WECHAT.send("greet", Map.of("name", "Eve"), null));
            assertEquals("access_token expired", e.getMessage());
        } finally {
            redis.delete(KEY);
        }
        // Nothing reached the chat.
        assertFalse(chat().contains("Eve"));
    }

    @Test
    void disabledOutOfWindowOrUnknownSendNothing() {
        // Every channel is tried with the three templates that must not send and one symbol with
        // no template. subject is included so the website channel cannot fail for lack of it.
        for (NotifyChannel channel : values()) {
            for (String symbol : List.of("off", "early", "late", "nope")) {
                channel.send(symbol, Map.of("name", "Bob", "subject", "1"), List.of("1"));
            }
        }
        assertEquals(0, MAIL.getReceivedMessages().length);
        assertTrue(SENT_SMS.isEmpty() && SENT_SITE.isEmpty());
        assertFalse(chat().contains("Bob"));
    }
}
