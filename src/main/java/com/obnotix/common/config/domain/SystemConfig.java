package com.obnotix.common.config.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * <p>系统配置</p>
 */
@Entity
@Table(name = "T_PZ_SystemConfig")
@NamedQueries({
})
@AnnoEntity(caption = "系统配置")
public class SystemConfig extends LongIdEntity {
    /**
     * 序列化ID
     */
    public static final long serialVersionUID = 99000003L;

    /**
     * 后台系统名称
     */
    @Column(name = "systemName", length = 200, nullable = false)
    @AnnoField(caption = "后台系统名称")
    @Size(min = 1, max = 200)
    private String systemName;

    /**
     * 前端系统名称
     */
    @Column(name = "frontSystemName", length = 200, nullable = false)
    @AnnoField(caption = "前端系统名称")
    @Size(min = 1, max = 200)
    private String frontSystemName;

    /**
     * 公司名称，建设单位
     */
    @Column(name = "companyName", length = 200)
    @AnnoField(caption = "公司名称")
    @Size(min = 1, max = 200)
    private String companyName;

    /**
     * 版权信息
     */
    @Column(name = "copyRight", length = 200)
    @AnnoField(caption = "版权声明")
    @Size(min = 1, max = 200)
    private String copyRight;

    /**
     * ICP备案信息
     */
    @Column(name = "icp", length = 200)
    @AnnoField(caption = "ICP备案号")
    @Size(min = 1, max = 200)
    private String icp;

    /**
     * 系统版本
     */
    @Column(name = "systemVersion", length = 20)
    @AnnoField(caption = "系统版本")
    @Size(max = 20)
    private String systemVersion;

    /**
     * 技术支持/单位
     */
    @Column(name = "technicalSupport", length = 200)
    @AnnoField(caption = "技术支持")
    private String technicalSupport;

    /**
     * 标题
     */
    @Column(name = "title", nullable = true)
    @AnnoField(caption = "标题")
    @Size(max = 100, min = 0, message = "标题长度不能大于100并且小于0")
    private String title;

    /**
     * 关键字
     */
    @Column(name = "keywords", nullable = true)
    @AnnoField(caption = "关键字")
    @Size(max = 255, min = 0, message = "关键字长度不能大于255并且小于0")
    private String keywords;

    /**
     * 描述
     */
    @Column(name = "description", nullable = true, length = 400)
    @AnnoField(caption = "描述")
    @Size(max = 400, min = 0, message = "描述长度不能大于400并且小于0")
    private String description;

    /**
     * 调试模式
     */
    @Column(name = "debug")
    @AnnoField(caption = "调试模式")
    private boolean debug = false;

    /**
     * 系统Logo
     */
    @Column(name = "systemLogo", length = 300)
    @AnnoField(caption = "系统LOGO")
    private String systemLogo;

    /**
     * 登录URL
     */
    @Column(name = "loginUrl", length = 100)
    @AnnoField(caption = "登录URL")
    private String loginUrl;

    /**
     * 浏览量
     */
    @Column(name = "pv")
    @AnnoField(caption = "浏览量")
    private long pv = 0;

    /**
     * 世纪桥解释器状态（是否在启用）
     */
    @Column(name = "misdActive")
    @AnnoField(caption = "世纪桥解释器状态")
    private boolean misdActive = true;

    /**
     * 世纪桥解释器类型
     */
    @Column(name = "misdEngineType", length = 20)
    @AnnoField(caption = "世纪桥解释器类型")
    private String misdEngineType = "J2EE";

    /**
     * 世纪桥解释器版本号
     */
    @Column(name = "misdEngineVsesion", length = 20)
    @AnnoField(caption = "世纪桥解释器版本")
    private String misdEngineVsesion = "3,1,3,5";

    /**
     * 世纪桥解释器主机（地址/IP）
     */
    @Column(name = "misdEngineHost", length = 100)
    @AnnoField(caption = "世纪桥解释器主机")
    private String misdEngineHost = "localhost";

    /**
     * 世纪桥解释器端口
     */
    @Column(name = "misdEngineHostPort", length = 10)
    @AnnoField(caption = "世纪桥解释器主机端口")
    private String misdEngineHostPort = "80";

    /**
     * 世纪桥解释器名称
     */
    @Column(name = "misdEngineName", length = 20)
    @AnnoField(caption = "世纪桥解释器名称")
    private String misdEngineName = "misd";

    /**
     * 解释器日志路径
     */
    @Column(name = "misdEngineLog", length = 100)
    @AnnoField(caption = "世纪桥解释器日志路径")
    private String misdEngineLogPath = "D:/MisdLog";

    /**
     * 解释器应用名称
     */
    @Column(name = "misdAppPutoutName", length = 20)
    @AnnoField(caption = "世纪桥应用发布名称")
    private String misdAppPutoutName;

    /**
     * 解释器应用角色名称
     */
    @Column(name = "misdAppRoleName", length = 20)
    @AnnoField(caption = "世纪桥应用角色名称")
    private String misdAppRoleName = "SQFZ";

    /**
     * 解释器应用所在根路径(文件夹绝对路径)
     */
    @Column(name = "misdHome", length = 1000)
    @AnnoField(caption = "世纪桥应用本地根目录路径")
    private String misdHome;

    /**
     * 解释器应用web根目录路径
     */
    @Column(name = "misdWebPutPath", length = 1000)
    @AnnoField(caption = "世纪桥应用web根目录路径")
    private String misdWebPutPath;

    /**
     * 世纪桥解释器状态（是否在启用）(.NET)
     */
    @Column(name = "misdActive_net")
    @AnnoField(caption = "世纪桥解释器状态(.NET)")
    private boolean misdActive_net = true;

    /**
     * 世纪桥解释器版本号(.NET)
     */
    @Column(name = "misdEngineVsesion_net", length = 20)
    @AnnoField(caption = "世纪桥解释器版本(.NET)")
    private String misdEngineVsesion_net = "3,1,3,5";

    /**
     * 世纪桥解释器主机（地址/IP）(.NET)
     */
    @Column(name = "misdEngineHost_net", length = 100)
    @AnnoField(caption = "世纪桥解释器主机(.NET)")
    private String misdEngineHost_net = "localhost";

    /**
     * 世纪桥解释器端口(.NET)
     */
    @Column(name = "misdEngineHostPort_net", length = 10)
    @AnnoField(caption = "世纪桥解释器主机端口(.NET)")
    private String misdEngineHostPort_net = "80";

    /**
     * 世纪桥解释器名称(.NET)
     */
    @Column(name = "misdEngineName_net", length = 20)
    @AnnoField(caption = "世纪桥解释器名称(.NET)")
    private String misdEngineName_net = "misd";

    /**
     * 解释器日志路径(.NET)
     */
    @Column(name = "misdEngineLog_net", length = 100)
    @AnnoField(caption = "世纪桥解释器日志路径(.NET)")
    private String misdEngineLogPath_net = "D:/MisdLog";

    /**
     * 解释器应用名称(.NET)
     */
    @Column(name = "misdAppPutoutName_net", length = 20)
    @AnnoField(caption = "世纪桥应用发布名称(.NET)")
    private String misdAppPutoutName_net;

    /**
     * 解释器应用角色名称(.NET)
     */
    @Column(name = "misdAppRoleName_net", length = 20)
    @AnnoField(caption = "世纪桥应用角色名称(.NET)")
    private String misdAppRoleName_net = "SQFZ";

    /**
     * 解释器应用所在根路径(文件夹绝对路径)(.NET)
     */
    @Column(name = "misdHome_net", length = 1000)
    @AnnoField(caption = "世纪桥应用本地根目录路径(.NET)")
    private String misdHome_net;

    /**
     * 解释器应用web根目录路径(.NET)
     */
    @Column(name = "misdWebPutPath_net", length = 1000)
    @AnnoField(caption = "世纪桥应用web根目录路径(.NET)")
    private String misdWebPutPath_net;

    // Tomcat root directory, up to 255 characters by column length only; there is no @Size and no
    // default, so it is null until set.
    @Column(name = "tomcatHome", length = 255)
    @AnnoField(caption = "TOMCAT 根目录")
    private String tomcatHome;

    public String getTomcatHome() {
        return tomcatHome;
    }

    public void setTomcatHome(String tomcatHome) {
        this.tomcatHome = tomcatHome;
    }

    // Non-null column with @Size from 1 to 200: an empty name fails validation, while a null one
    // passes @Size and is only refused by the non-null column.
    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    // Same rules as the back-end name: 1 to 200 characters in a non-null column.
    public String getFrontSystemName() {
        return frontSystemName;
    }

    public void setFrontSystemName(String frontSystemName) {
        this.frontSystemName = frontSystemName;
    }

    // Nullable and up to 20 characters; this @Size has no minimum, so an empty version string is
    // accepted.
    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    // Capped at 300 characters by the column only; no @Size applies.
    public String getSystemLogo() {
        return systemLogo;
    }

    public void setSystemLogo(String systemLogo) {
        this.systemLogo = systemLogo;
    }

    // Capped at 100 characters by the column only; no @Size applies.
    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    // Nullable, but @Size min 1 rejects an empty string, so clear it with null rather than "".
    public String getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(String copyRight) {
        this.copyRight = copyRight;
    }

    // Primitive flag, false on a new instance and never null.
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    // True on a new instance; this plain group and the _net group are switched independently of
    // each other.
    public boolean isMisdActive() {
        return misdActive;
    }

    public void setMisdActive(boolean misdActive) {
        this.misdActive = misdActive;
    }

    // Defaults to "J2EE"; only the plain group has a type field, and the _net group has no
    // counterpart.
    public String getMisdEngineType() {
        return misdEngineType;
    }

    public void setMisdEngineType(String misdEngineType) {
        this.misdEngineType = misdEngineType;
    }

    // Up to 100 characters, "localhost" on a new instance.
    public String getMisdEngineHost() {
        return misdEngineHost;
    }

    public void setMisdEngineHost(String misdEngineHost) {
        this.misdEngineHost = misdEngineHost;
    }

    // Port kept as a String of up to 10 characters with default "80"; callers needing a number
    // must parse it, and nothing here checks that it is numeric.
    public String getMisdEngineHostPort() {
        return misdEngineHostPort;
    }

    public void setMisdEngineHostPort(String misdEngineHostPort) {
        this.misdEngineHostPort = misdEngineHostPort;
    }

    // Up to 20 characters, "misd" on a new instance.
    public String getMisdEngineName() {
        return misdEngineName;
    }

    public void setMisdEngineName(String misdEngineName) {
        this.misdEngineName = misdEngineName;
    }

    // Version text stored exactly as given, default "3,1,3,5", up to 20 characters.
    public String getMisdEngineVsesion() {
        return misdEngineVsesion;
    }

    public void setMisdEngineVsesion(String misdEngineVsesion) {
        this.misdEngineVsesion = misdEngineVsesion;
    }

    // No default, so null until set; up to 20 characters.
    public String getMisdAppPutoutName() {
        return misdAppPutoutName;
    }

    public void setMisdAppPutoutName(String misdAppPutoutName) {
        this.misdAppPutoutName = misdAppPutoutName;
    }

    // Up to 20 characters, "SQFZ" on a new instance.
    public String getMisdAppRoleName() {
        return misdAppRoleName;
    }

    public void setMisdAppRoleName(String misdAppRoleName) {
        this.misdAppRoleName = misdAppRoleName;
    }

    // Absolute folder path of up to 1000 characters; no default.
    public String getMisdHome() {
        return misdHome;
    }

    public void setMisdHome(String misdHome) {
        this.misdHome = misdHome;
    }

    public String getMisdWebPutPath() {
        return misdWebPutPath;
    }

    public void setMisdWebPutPath(String misdWebPutPath) {
        this.misdWebPutPath = misdWebPutPath;
    }

    // Nullable with @Size min 1: null passes, while an empty string fails.
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    // The field misdEngineLogPath maps to column misdEngineLog, so native SQL must use the column
    // name while JPQL uses the field name; default "D:/MisdLog", at most 100 characters.
    public String getMisdEngineLogPath() {
        return misdEngineLogPath;
    }

    public void setMisdEngineLogPath(String misdEngineLogPath) {
        this.misdEngineLogPath = misdEngineLogPath;
    }

    // The _net accessors mirror the plain group one for one with the same defaults, yet each
    // touches only its own field; their setters take a camelCase parameter and assign the
    // underscore-named field.
    public boolean isMisdActive_net() {
        return misdActive_net;
    }

    public void setMisdActive_net(boolean misdActiveNet) {
        misdActive_net = misdActiveNet;
    }

    public String getMisdEngineVsesion_net() {
        return misdEngineVsesion_net;
    }

    public void setMisdEngineVsesion_net(String misdEngineVsesionNet) {
        misdEngineVsesion_net = misdEngineVsesionNet;
    }

    public String getMisdEngineHost_net() {
        return misdEngineHost_net;
    }

    public void setMisdEngineHost_net(String misdEngineHostNet) {
        misdEngineHost_net = misdEngineHostNet;
    }

    public String getMisdEngineHostPort_net() {
        return misdEngineHostPort_net;
    }

    // Same String port rules as the plain group: up to 10 characters, default "80", not checked as
    // numeric.
    public void setMisdEngineHostPort_net(String misdEngineHostPortNet) {
        misdEngineHostPort_net = misdEngineHostPortNet;
    }

    public String getMisdEngineName_net() {
        return misdEngineName_net;
    }

    public void setMisdEngineName_net(String misdEngineNameNet) {
        misdEngineName_net = misdEngineNameNet;
    }

    // Maps to column misdEngineLog_net; default "D:/MisdLog", at most 100 characters.
    public String getMisdEngineLogPath_net() {
        return misdEngineLogPath_net;
    }

    public void setMisdEngineLogPath_net(String misdEngineLogPathNet) {
        misdEngineLogPath_net = misdEngineLogPathNet;
    }

    // No default, so null until set, unlike the role name below it.
    public String getMisdAppPutoutName_net() {
        return misdAppPutoutName_net;
    }

    public void setMisdAppPutoutName_net(String misdAppPutoutNameNet) {
        misdAppPutoutName_net = misdAppPutoutNameNet;
    }

    public String getMisdAppRoleName_net() {
        return misdAppRoleName_net;
    }

    public void setMisdAppRoleName_net(String misdAppRoleNameNet) {
        misdAppRoleName_net = misdAppRoleNameNet;
    }

    public String getMisdHome_net() {
        return misdHome_net;
    }

    public void setMisdHome_net(String misdHomeNet) {
        misdHome_net = misdHomeNet;
    }

    public String getMisdWebPutPath_net() {
        return misdWebPutPath_net;
    }

    public void setMisdWebPutPath_net(String misdWebPutPathNet) {
        misdWebPutPath_net = misdWebPutPathNet;
    }

    // Nullable with @Size min 1: null passes, while an empty string fails.
    public String getIcp() {
        return icp;
    }

    public void setIcp(String icp) {
        this.icp = icp;
    }

    // Capped at 200 characters by the column only; no @Size applies.
    public String getTechnicalSupport() {
        return technicalSupport;
    }

    public void setTechnicalSupport(String technicalSupport) {
        this.technicalSupport = technicalSupport;
    }

    // Page-view count, a primitive long that starts at 0 on a new instance.
    public long getPv() {
        return pv;
    }

    // Overwrites the count outright; nothing here increments it, so a caller recording a view
    // reads, adds one and writes back, e.g. 41 becomes 42.
    public void setPv(long pv) {
        this.pv = pv;
    }

    // The column gives no length, so the JPA default of 255 applies while @Size caps the value at
    // 100; both null and empty are accepted.
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The default column length of 255 and @Size max 255 agree; both null and empty pass.
    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    // Up to 400 characters under both the column and @Size; may be empty or null.
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
