/*
 * Finds a packet extension by its exact class and, optionally, its element name, and reads its
 * content as a string or an int with a fallback. It also builds the "user" extension holding the
 * local user's profile. XmppIMUtils attaches that element to each outgoing groupchat message and
 * reads nick_name and avatar_thumb back from received ones through getMyExtensionElement.
 */
package garneRio.EduYunClient.xmpp;

import android.content.Context;
import android.text.TextUtils;

import com.ttd.chatdemo.MyExtensionElement;

import java.util.Collection;

import org.jivesoftware.smack.packet.PacketExtension;

import garneRio.EduYunClient.account.BaseData;

public class XmppUtils {
    public static <T extends PacketExtension> T getElement(Class<T> packetClass, Collection<PacketExtension> packetExtensions) {
        return getElement(packetClass, packetExtensions, null);
    }

    /**
     * The match needs the exact class, so subclasses are skipped. With a null or empty
     * childElementName, the first instance of that class is returned. It returns null when nothing
     * matches. The collection is copied to an array before the loop.
     */
    public static <T extends PacketExtension> T getElement(Class<T> packetClass,
                                                           Collection<PacketExtension> packetExtensions, String childElementName) {
        Object[] extensionArr = packetExtensions.toArray();
        for (Object extension : extensionArr) {
            if (extension.getClass().equals(packetClass)) {
                T t = null;
                try {
                    t = packetClass.cast(extension);
                } catch (ClassCastException e) {
                    t = null;
                }
                if (t != null) {
                    if (TextUtils.isEmpty(childElementName)) {
                        //不需要判断，直接返回
                        return t;
                    }
                    //判断name，是否符合要求
                    String sName = t.getElementName();
                    if (childElementName.equals(sName)) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    public static MyExtensionElement getMyExtensionElement(Collection<PacketExtension> packetExtensions,
                                                             String childElementName) {
        return getElement(MyExtensionElement.class, packetExtensions, childElementName);
    }

    public static String getMyExtensionElementString(Collection<PacketExtension> packetExtensions,
                                                          String childElementName) {
        MyExtensionElement myExtensionElement = getMyExtensionElement(packetExtensions, childElementName);
        return myExtensionElement == null ? null : myExtensionElement.getContent();
    }

    public static int getMyExtensionElementInt(Collection<PacketExtension> packetExtensions,
                                                          String childElementName) {
        return getMyExtensionElementInt(packetExtensions, childElementName, 0);
    }

    /**
     * Gives defaultValue when the element is missing, empty or not an integer. For example,
     * content "12" gives 12, while "abc" prints the error and, through the two-argument overload,
     * gives 0.
     */
    public static int getMyExtensionElementInt(Collection<PacketExtension> packetExtensions,
                                                          String childElementName, int defaultValue) {
        String value = getMyExtensionElementString(packetExtensions, childElementName);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static MyExtensionElement createUserExtensionElement(Context context) {
        //[描述]：将本地用户的相关信息转换为XML格式的自定义节点，加到要发送的消息中去
        //[参数]：context：BaseData所需的
        //[返回]：包含用户信息的自定义节点
        BaseData baseData = BaseData.getInstance(context);
        return createUserExtensionElement(baseData);
    }

    /**
     * The element is named "user" with content "0", and each profile field of baseData becomes an
     * attribute. Receivers read nick_name and avatar_thumb from it.
     */
    public static MyExtensionElement createUserExtensionElement(BaseData baseData) {
        //[描述]：将用户的相关信息转换为XML格式的自定义节点，加到要发送的消息中去
        //[参数]：baseData：需要的BaseData
        //[返回]：包含用户信息的自定义节点
        MyExtensionElement userExtensionElement = new MyExtensionElement("user", "0");
        userExtensionElement.addAttr("uid", String.valueOf(baseData.uid));
        userExtensionElement.addAttr("real_name", baseData.realName);
        userExtensionElement.addAttr("nick_name", baseData.nick_name);
        userExtensionElement.addAttr("avatar", baseData.img);
        userExtensionElement.addAttr("avatar_thumb", baseData.img_thumbnail);
        userExtensionElement.addAttr("tel", baseData.tel);
        return userExtensionElement;
    }
}
