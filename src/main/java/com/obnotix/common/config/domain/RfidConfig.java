/*
 * Persisted settings for one RFID reader connection, stored in table T_PZ_RfidConfig with a Long
 * id from the base entity. Model, connector and owning user name map to non-null columns; the
 * other strings may be null. Each field's length is capped both by its column and by a matching
 * @Size. Model, connector, serial port and baud rate carry dictionary names in their field
 * annotations. The constructors form a chain in which each one delegates to a smaller one and then
 * adds fields.
 */
package com.obnotix.common.config.domain;

import com.obnotix.core.entity.LongIdEntity;
import com.obnotix.core.entity.annotations.AnnoEntity;
import com.obnotix.core.entity.annotations.AnnoField;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.Size;

/**
 * <p>RFID读写器的参数配置</p>
 */
@Entity
@Table(name = "T_PZ_RfidConfig")
@AnnoEntity(caption = "RFID读写器的参数配置")
public class RfidConfig extends LongIdEntity {

    /**
     * 语言平台
     */
    @Column(length = 10)
    @AnnoField(caption = "语言平台")
    @Size(max = 10)
    private String platform;

    /**
     * 厂家信息
     */
    @Column(length = 100)
    @AnnoField(caption = "厂家")
    @Size(max = 100)
    private String maker;

    /**
     * RFID型号
     */
    @Column(length = 50, nullable = false)
    @AnnoField(caption = "型号", dictname = "ZDY_RFID_MODEL")
    @Size(max = 50)
    private String model;

    /**
     * 设备接口
     */
    @Column(length = 20, nullable = false)
    @AnnoField(caption = "连接器", dictname = "ZDY_JKLX")
    @Size(max = 20)
    private String connector;

    /**
     * 串口端口
     */
    @Column(length = 20)
    @AnnoField(caption = "串口端口", dictname = "ZDY_COMXH")
    @Size(max = 20)
    private String comport;

    /**
     * 波特率
     */
    @Column(length = 10)
    @AnnoField(caption = "波特率", dictname = "ZDY_BTL")
    @Size(max = 10)
    private String baudRate;

    /**
     * ip地址
     */
    @Column(length = 100)
    @AnnoField(caption = "ip地址")
    @Size(max = 100)
    private String ip;

    /**
     * 网络端口
     */
    @Column(length = 5)
    @AnnoField(caption = "网络端口")
    @Size(max = 5)
    private String netport;

    /**
     * 所属用户
     */
    @Column(length = 20, nullable = false)
    @Size(max = 20)
    @AnnoField(caption = "所属用户")
    private String userName;

    /**
     * No-argument constructor for JPA to instantiate rows; every field starts null.
     */
    public RfidConfig() {
    }

    /**
     * Base of the constructor chain, setting the four fields the others build on; maker, ports, ip
     * and baud rate stay null.
     */
    public RfidConfig(String platform, String model, String connector, String userName) {
        this.platform = platform;
        this.model = model;
        this.connector = connector;
        this.userName = userName;
    }

    /**
     * Delegates to the four-argument form, then adds the network port.
     */
    public RfidConfig(String platform, String model, String connector, String netport, String userName) {
        this(platform, model, connector, userName);
        this.netport = netport;
    }

    /**
     * Delegates to the five-argument form, then adds the maker; argument order is platform, maker,
     * model, connector, netport, userName.
     */
    public RfidConfig(String platform, String maker, String model, String connector, String netport, String userName) {
        this(platform, model, connector, netport, userName);
        this.maker = maker;
    }

    /**
     * Widest constructor: runs the whole chain, then fills serial port and ip. No constructor sets
     * the baud rate, so it stays null until setBaudRate is called.
     */
    public RfidConfig(String platform, String maker, String model, String connector, String comport, String ip, String netport, String userName) {
        this(platform, maker, model, connector, netport, userName);
        this.comport = comport;
        this.ip = ip;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMaker() {
        return maker;
    }

    public void setMaker(String maker) {
        this.maker = maker;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getConnector() {
        return connector;
    }

    public void setConnector(String connector) {
        this.connector = connector;
    }

    public String getNetport() {
        return netport;
    }

    public void setNetport(String netport) {
        this.netport = netport;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getComport() {
        return comport;
    }

    public void setComport(String comport) {
        this.comport = comport;
    }

    public String getBaudRate() {
        return baudRate;
    }

    /**
     * Baud rate as text of up to 10 characters, e.g. "115200" uses six.
     */
    public void setBaudRate(String baudRate) {
        this.baudRate = baudRate;
    }
}
