package com.selrator.protobuf;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class HEARTBEAT$HEARTBEATMESSAGE extends GeneratedMessageLite<HEARTBEAT$HEARTBEATMESSAGE, HEARTBEAT$HEARTBEATMESSAGE.HeartbeatMessageBuilder> implements MessageLiteOrBuilder {
    public static final int EVENTSUMMARY_FIELD_NUMBER = 2;
    public static final int PACKETMETADATA_FIELD_NUMBER = 1;
    private static volatile Parser<HEARTBEAT$HEARTBEATMESSAGE> PARSER;
    private static final HEARTBEAT$HEARTBEATMESSAGE DEFAULT_INSTANCE = new HEARTBEAT$HEARTBEATMESSAGE();
    private EVENTSUMMARY eventSummary_;
    private PACKETMETADATA packetMetaData_;

    public static final class EVENTSUMMARY extends GeneratedMessageLite<EVENTSUMMARY, EVENTSUMMARY.EventSummaryBuilder> implements MessageLiteOrBuilder {
        public static final int APP_FIELD_NUMBER = 2;
        public static final int COREENGINEEXCEPTIONS_FIELD_NUMBER = 7;
        public static final int DEVICE_FIELD_NUMBER = 1;
        public static final int EVENTTS_FIELD_NUMBER = 4;
        public static final int LASTEVENTTS_FIELD_NUMBER = 5;
        private static volatile Parser<EVENTSUMMARY> PARSER = null;
        public static final int SDK_FIELD_NUMBER = 3;
        public static final int STATUS_FIELD_NUMBER = 6;
        private APP app_;
        private long eventTs_;
        private long lastEventTs_;
        private SDK sdk_;
        private STATUS status_;
        private DEVICE device_;
        private Internal.ProtobufList<COREENGINEEXCEPTIONS> coreEngineExceptions_ = GeneratedMessageLite.emptyProtobufList();
        private static final EVENTSUMMARY DEFAULT_INSTANCE = new EVENTSUMMARY();

        public static final class EventSummaryBuilder extends GeneratedMessageLite.Builder<EVENTSUMMARY, EventSummaryBuilder> implements MessageLiteOrBuilder {
            private EventSummaryBuilder() {
                super(EVENTSUMMARY.DEFAULT_INSTANCE);
            }

            public EventSummaryBuilder addAllCoreEngineExceptions(Iterable<? extends COREENGINEEXCEPTIONS> iterable) {
                copyOnWrite();
                ((EVENTSUMMARY) this.instance).addAllCoreEngineExceptions(iterable);
                return this;
            }

            public EventSummaryBuilder setApp(APP app) {
                copyOnWrite();
                ((EVENTSUMMARY) this.instance).setApp(app);
                return this;
            }

            public EventSummaryBuilder setDevice(DEVICE device) {
                copyOnWrite();
                ((EVENTSUMMARY) this.instance).setDevice(device);
                return this;
            }

            public EventSummaryBuilder setEventTs(long value) {
                copyOnWrite();
                ((EVENTSUMMARY) this.instance).setEventTs(value);
                return this;
            }

            public EventSummaryBuilder setLastEventTs(long value) {
                copyOnWrite();
                ((EVENTSUMMARY) this.instance).setLastEventTs(value);
                return this;
            }

            public EventSummaryBuilder setSdk(SDK sdk) {
                copyOnWrite();
                ((EVENTSUMMARY) this.instance).setSdk(sdk);
                return this;
            }

            public EventSummaryBuilder setStatus(STATUS status) {
                copyOnWrite();
                ((EVENTSUMMARY) this.instance).setStatus(status);
                return this;
            }
        }

        public static final class APP extends GeneratedMessageLite<APP, APP.AppBuilder> implements MessageLiteOrBuilder {
            public static final int APPBATTERYOPTIMIZATION_FIELD_NUMBER = 3;
            public static final int APPSTANDBYBUCKET_FIELD_NUMBER = 5;
            public static final int AUTOREVOKE_FIELD_NUMBER = 6;
            public static final int LOCATIONPOWERSAVERMODE_FIELD_NUMBER = 4;
            private static volatile Parser<APP> PARSER = null;
            public static final int VERSION_FIELD_NUMBER = 2;
            private int appBatteryOptimization_;
            private int appStandByBucket_;
            private boolean autoRevoke_;
            private int locationPowerSaverMode_;
            public static final int NAME_FIELD_NUMBER = 1;
            private String name_ = "";
            private String version_ = "";
            private static final APP DEFAULT_INSTANCE = new APP();

            public static final class AppBuilder extends GeneratedMessageLite.Builder<APP, AppBuilder> implements MessageLiteOrBuilder {
                private AppBuilder() {
                    super(APP.DEFAULT_INSTANCE);
                }

                public AppBuilder setAppBatteryOptimization(int value) {
                    copyOnWrite();
                    ((APP) this.instance).setAppBatteryOptimization(value);
                    return this;
                }

                public AppBuilder setAppStandByBucket(int value) {
                    copyOnWrite();
                    ((APP) this.instance).setAppStandByBucket(value);
                    return this;
                }

                public AppBuilder setAutoRevoke(boolean value) {
                    copyOnWrite();
                    ((APP) this.instance).setAutoRevoke(value);
                    return this;
                }

                public AppBuilder setLocationPowerSaverMode(int value) {
                    copyOnWrite();
                    ((APP) this.instance).setLocationPowerSaverMode(value);
                    return this;
                }

                public AppBuilder setName(String str) {
                    copyOnWrite();
                    ((APP) this.instance).setName(str);
                    return this;
                }

                public AppBuilder setVersion(String str) {
                    copyOnWrite();
                    ((APP) this.instance).setVersion(str);
                    return this;
                }
            }

            static {
                GeneratedMessageLite.registerDefaultInstance(APP.class, DEFAULT_INSTANCE);
            }

            private APP() {
            }

            private void clearAppBatteryOptimization() {
                this.appBatteryOptimization_ = 0;
            }

            private void clearAppStandByBucket() {
                this.appStandByBucket_ = 0;
            }

            private void clearAutoRevoke() {
                this.autoRevoke_ = false;
            }

            private void clearLocationPowerSaverMode() {
                this.locationPowerSaverMode_ = 0;
            }

            private void clearName() {
                this.name_ = getDefaultInstance().getName();
            }

            private void clearVersion() {
                this.version_ = getDefaultInstance().getVersion();
            }

            public static APP getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            public static AppBuilder newBuilder() {
                return DEFAULT_INSTANCE.createBuilder();
            }

            public static AppBuilder newBuilder(APP app) {
                return DEFAULT_INSTANCE.createBuilder(app);
            }

            public static APP parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static APP parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static APP parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
            }

            public static APP parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
            }

            public static APP parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
            }

            public static APP parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
            }

            public static APP parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
            }

            public static APP parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
            }

            public static APP parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static APP parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static APP parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
            }

            public static APP parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (APP) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
            }

            public static Parser<APP> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }

            private void setAppBatteryOptimization(int value) {
                this.appBatteryOptimization_ = value;
            }

            private void setAppStandByBucket(int value) {
                this.appStandByBucket_ = value;
            }

            private void setAutoRevoke(boolean value) {
                this.autoRevoke_ = value;
            }

            private void setLocationPowerSaverMode(int value) {
                this.locationPowerSaverMode_ = value;
            }

            private void setName(String str) {
                str.getClass();
                this.name_ = str;
            }

            private void setNameBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.name_ = byteString.toStringUtf8();
            }

            private void setVersion(String str) {
                str.getClass();
                this.version_ = str;
            }

            private void setVersionBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.version_ = byteString.toStringUtf8();
            }

            @Override
            protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
                switch (methodToInvoke) {
                    case NEW_MUTABLE_INSTANCE:
                        return new APP();
                    case NEW_BUILDER:
                        return new AppBuilder();
                    case BUILD_MESSAGE_INFO:
                        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0004\u0004\u0004\u0005\u0004\u0006\u0007", new Object[]{"name_", "version_", "appBatteryOptimization_", "locationPowerSaverMode_", "appStandByBucket_", "autoRevoke_"});
                    case GET_DEFAULT_INSTANCE:
                        return DEFAULT_INSTANCE;
                    case GET_PARSER:
                        Parser<APP> parser = PARSER;
                        if (parser == null) {
                            synchronized (APP.class) {
                                parser = PARSER;
                                if (parser == null) {
                                    parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                    PARSER = parser;
                                }
                            }
                        }
                        return parser;
                    case GET_MEMOIZED_IS_INITIALIZED:
                        return (byte) 1;
                    case SET_MEMOIZED_IS_INITIALIZED:
                        return null;
                    default:
                        throw new UnsupportedOperationException();
                }
            }

            public int getAppBatteryOptimization() {
                return this.appBatteryOptimization_;
            }

            public int getAppStandByBucket() {
                return this.appStandByBucket_;
            }

            public boolean getAutoRevoke() {
                return this.autoRevoke_;
            }

            public int getLocationPowerSaverMode() {
                return this.locationPowerSaverMode_;
            }

            public String getName() {
                return this.name_;
            }

            public ByteString getNameBytes() {
                return ByteString.copyFromUtf8(this.name_);
            }

            public String getVersion() {
                return this.version_;
            }

            public ByteString getVersionBytes() {
                return ByteString.copyFromUtf8(this.version_);
            }
        }

        public static final class COREENGINEEXCEPTIONS extends GeneratedMessageLite<COREENGINEEXCEPTIONS, COREENGINEEXCEPTIONS.CoreEngineExceptionsBuilder> implements EventSummaryOrBuilder {
            public static final int COUNT_FIELD_NUMBER = 3;
            public static final int MESSAGE_FIELD_NUMBER = 2;
            public static final int NAME_FIELD_NUMBER = 1;
            private static volatile Parser<COREENGINEEXCEPTIONS> PARSER;
            private int count_;
            private String name_ = "";
            private String message_ = "";
            private static final COREENGINEEXCEPTIONS DEFAULT_INSTANCE = new COREENGINEEXCEPTIONS();

            public static final class CoreEngineExceptionsBuilder extends GeneratedMessageLite.Builder<COREENGINEEXCEPTIONS, CoreEngineExceptionsBuilder> implements EventSummaryOrBuilder {
                private CoreEngineExceptionsBuilder() {
                    super(COREENGINEEXCEPTIONS.DEFAULT_INSTANCE);
                }

                public CoreEngineExceptionsBuilder setCount(int value) {
                    copyOnWrite();
                    ((COREENGINEEXCEPTIONS) this.instance).setCount(value);
                    return this;
                }

                public CoreEngineExceptionsBuilder setMessage(String str) {
                    copyOnWrite();
                    ((COREENGINEEXCEPTIONS) this.instance).setMessage(str);
                    return this;
                }

                public CoreEngineExceptionsBuilder setName(String str) {
                    copyOnWrite();
                    ((COREENGINEEXCEPTIONS) this.instance).setName(str);
                    return this;
                }
            }

            static {
                GeneratedMessageLite.registerDefaultInstance(COREENGINEEXCEPTIONS.class, DEFAULT_INSTANCE);
            }

            private COREENGINEEXCEPTIONS() {
            }

            private void clearCount() {
                this.count_ = 0;
            }

            private void clearMessage() {
                this.message_ = getDefaultInstance().getMessage();
            }

            private void clearName() {
                this.name_ = getDefaultInstance().getName();
            }

            public static COREENGINEEXCEPTIONS getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            public static CoreEngineExceptionsBuilder newBuilder() {
                return DEFAULT_INSTANCE.createBuilder();
            }

            public static CoreEngineExceptionsBuilder newBuilder(COREENGINEEXCEPTIONS coreengineexceptions) {
                return DEFAULT_INSTANCE.createBuilder(coreengineexceptions);
            }

            public static COREENGINEEXCEPTIONS parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static COREENGINEEXCEPTIONS parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static COREENGINEEXCEPTIONS parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
            }

            public static COREENGINEEXCEPTIONS parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
            }

            public static COREENGINEEXCEPTIONS parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
            }

            public static COREENGINEEXCEPTIONS parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
            }

            public static COREENGINEEXCEPTIONS parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
            }

            public static COREENGINEEXCEPTIONS parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
            }

            public static COREENGINEEXCEPTIONS parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static COREENGINEEXCEPTIONS parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static COREENGINEEXCEPTIONS parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
            }

            public static COREENGINEEXCEPTIONS parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (COREENGINEEXCEPTIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
            }

            public static Parser<COREENGINEEXCEPTIONS> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }

            private void setCount(int value) {
                this.count_ = value;
            }

            private void setMessage(String str) {
                str.getClass();
                this.message_ = str;
            }

            private void setMessageBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.message_ = byteString.toStringUtf8();
            }

            private void setName(String str) {
                str.getClass();
                this.name_ = str;
            }

            private void setNameBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.name_ = byteString.toStringUtf8();
            }

            @Override
            protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
                switch (methodToInvoke) {
                    case NEW_MUTABLE_INSTANCE:
                        return new COREENGINEEXCEPTIONS();
                    case NEW_BUILDER:
                        return new CoreEngineExceptionsBuilder();
                    case BUILD_MESSAGE_INFO:
                        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0004", new Object[]{"name_", "message_", "count_"});
                    case GET_DEFAULT_INSTANCE:
                        return DEFAULT_INSTANCE;
                    case GET_PARSER:
                        Parser<COREENGINEEXCEPTIONS> parser = PARSER;
                        if (parser == null) {
                            synchronized (COREENGINEEXCEPTIONS.class) {
                                parser = PARSER;
                                if (parser == null) {
                                    parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                    PARSER = parser;
                                }
                            }
                        }
                        return parser;
                    case GET_MEMOIZED_IS_INITIALIZED:
                        return (byte) 1;
                    case SET_MEMOIZED_IS_INITIALIZED:
                        return null;
                    default:
                        throw new UnsupportedOperationException();
                }
            }

            public int getCount() {
                return this.count_;
            }

            public String getMessage() {
                return this.message_;
            }

            public ByteString getMessageBytes() {
                return ByteString.copyFromUtf8(this.message_);
            }

            public String getName() {
                return this.name_;
            }

            public ByteString getNameBytes() {
                return ByteString.copyFromUtf8(this.name_);
            }
        }

        public interface EventSummaryOrBuilder extends MessageLiteOrBuilder {
            @Override
            MessageLite getDefaultInstanceForType();

            @Override
            boolean isInitialized();
        }

        public static final class DEVICE extends GeneratedMessageLite<DEVICE, DEVICE.DeviceBuilder> implements MessageLiteOrBuilder {
            public static final int CARRIER_FIELD_NUMBER = 4;
            public static final int DEVICEPOWERSAVER_FIELD_NUMBER = 6;
            public static final int NAME_FIELD_NUMBER = 2;
            public static final int OSVERSION_FIELD_NUMBER = 3;
            public static final int OS_FIELD_NUMBER = 1;
            private static volatile Parser<DEVICE> PARSER = null;
            public static final int UPTIMEMS_FIELD_NUMBER = 5;
            private boolean devicePowerSaver_;
            private long uptimeMs_;
            private String os_ = "";
            private String name_ = "";
            private String osVersion_ = "";
            private String carrier_ = "";
            private static final DEVICE DEFAULT_INSTANCE = new DEVICE();

            public static final class DeviceBuilder extends GeneratedMessageLite.Builder<DEVICE, DeviceBuilder> implements MessageLiteOrBuilder {
                private DeviceBuilder() {
                    super(DEVICE.DEFAULT_INSTANCE);
                }

                public DeviceBuilder setCarrier(String str) {
                    copyOnWrite();
                    ((DEVICE) this.instance).setCarrier(str);
                    return this;
                }

                public DeviceBuilder setDevicePowerSaver(boolean value) {
                    copyOnWrite();
                    ((DEVICE) this.instance).setDevicePowerSaver(value);
                    return this;
                }

                public DeviceBuilder setName(String str) {
                    copyOnWrite();
                    ((DEVICE) this.instance).setName(str);
                    return this;
                }

                public DeviceBuilder setOs(String str) {
                    copyOnWrite();
                    ((DEVICE) this.instance).setOs(str);
                    return this;
                }

                public DeviceBuilder setOsVersion(String str) {
                    copyOnWrite();
                    ((DEVICE) this.instance).setOsVersion(str);
                    return this;
                }

                public DeviceBuilder setUptimeMs(long value) {
                    copyOnWrite();
                    ((DEVICE) this.instance).setUptimeMs(value);
                    return this;
                }
            }

            static {
                GeneratedMessageLite.registerDefaultInstance(DEVICE.class, DEFAULT_INSTANCE);
            }

            private DEVICE() {
            }

            private void clearCarrier() {
                this.carrier_ = getDefaultInstance().getCarrier();
            }

            private void clearDevicePowerSaver() {
                this.devicePowerSaver_ = false;
            }

            private void clearName() {
                this.name_ = getDefaultInstance().getName();
            }

            private void clearOs() {
                this.os_ = getDefaultInstance().getOs();
            }

            private void clearOsVersion() {
                this.osVersion_ = getDefaultInstance().getOsVersion();
            }

            private void clearUptimeMs() {
                this.uptimeMs_ = 0L;
            }

            public static DEVICE getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            public static DeviceBuilder newBuilder() {
                return DEFAULT_INSTANCE.createBuilder();
            }

            public static DeviceBuilder newBuilder(DEVICE device) {
                return DEFAULT_INSTANCE.createBuilder(device);
            }

            public static DEVICE parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static DEVICE parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static DEVICE parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
            }

            public static DEVICE parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
            }

            public static DEVICE parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
            }

            public static DEVICE parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
            }

            public static DEVICE parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
            }

            public static DEVICE parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
            }

            public static DEVICE parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static DEVICE parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static DEVICE parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
            }

            public static DEVICE parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (DEVICE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
            }

            public static Parser<DEVICE> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }

            private void setCarrier(String str) {
                str.getClass();
                this.carrier_ = str;
            }

            private void setCarrierBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.carrier_ = byteString.toStringUtf8();
            }

            private void setDevicePowerSaver(boolean value) {
                this.devicePowerSaver_ = value;
            }

            private void setName(String str) {
                str.getClass();
                this.name_ = str;
            }

            private void setNameBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.name_ = byteString.toStringUtf8();
            }

            private void setOs(String str) {
                str.getClass();
                this.os_ = str;
            }

            private void setOsBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.os_ = byteString.toStringUtf8();
            }

            private void setOsVersion(String str) {
                str.getClass();
                this.osVersion_ = str;
            }

            private void setOsVersionBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.osVersion_ = byteString.toStringUtf8();
            }

            private void setUptimeMs(long value) {
                this.uptimeMs_ = value;
            }

            @Override
            protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
                switch (methodToInvoke) {
                    case NEW_MUTABLE_INSTANCE:
                        return new DEVICE();
                    case NEW_BUILDER:
                        return new DeviceBuilder();
                    case BUILD_MESSAGE_INFO:
                        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0002\u0006\u0007", new Object[]{"os_", "name_", "osVersion_", "carrier_", "uptimeMs_", "devicePowerSaver_"});
                    case GET_DEFAULT_INSTANCE:
                        return DEFAULT_INSTANCE;
                    case GET_PARSER:
                        Parser<DEVICE> parser = PARSER;
                        if (parser == null) {
                            synchronized (DEVICE.class) {
                                parser = PARSER;
                                if (parser == null) {
                                    parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                    PARSER = parser;
                                }
                            }
                        }
                        return parser;
                    case GET_MEMOIZED_IS_INITIALIZED:
                        return (byte) 1;
                    case SET_MEMOIZED_IS_INITIALIZED:
                        return null;
                    default:
                        throw new UnsupportedOperationException();
                }
            }

            public String getCarrier() {
                return this.carrier_;
            }

            public ByteString getCarrierBytes() {
                return ByteString.copyFromUtf8(this.carrier_);
            }

            public boolean getDevicePowerSaver() {
                return this.devicePowerSaver_;
            }

            public String getName() {
                return this.name_;
            }

            public ByteString getNameBytes() {
                return ByteString.copyFromUtf8(this.name_);
            }

            public String getOs() {
                return this.os_;
            }

            public ByteString getOsBytes() {
                return ByteString.copyFromUtf8(this.os_);
            }

            public String getOsVersion() {
                return this.osVersion_;
            }

            public ByteString getOsVersionBytes() {
                return ByteString.copyFromUtf8(this.osVersion_);
            }

            public long getUptimeMs() {
                return this.uptimeMs_;
            }
        }

        public static final class SDK extends GeneratedMessageLite<SDK, SDK.SdkBuilder> implements MessageLiteOrBuilder {
            public static final int CACHEDTRIPCOUNT_FIELD_NUMBER = 3;
            public static final int ENGINEMODE_FIELD_NUMBER = 2;
            public static final int INVALIDTRIPCOUNT_FIELD_NUMBER = 5;
            private static volatile Parser<SDK> PARSER = null;
            public static final int PERMISSIONS_FIELD_NUMBER = 8;
            public static final int RECORDEDTRIPCOUNT_FIELD_NUMBER = 6;
            public static final int REMOTECONFIG_FIELD_NUMBER = 7;
            public static final int UPLOADEDTRIPCOUNT_FIELD_NUMBER = 4;
            public static final int VERSION_FIELD_NUMBER = 1;
            private int cachedTripCount_;
            private int engineMode_;
            private int invalidTripCount_;
            private PERMISSIONS permissions_;
            private int recordedTripCount_;
            private REMOTECONFIG remoteConfig_;
            private int uploadedTripCount_;
            private String version_ = "";
            private static final SDK DEFAULT_INSTANCE = new SDK();

            public static final class PERMISSIONS extends GeneratedMessageLite<PERMISSIONS, PERMISSIONS.PermissionsBuilder> implements MessageLiteOrBuilder {
                public static final int LOCATIONACCURACYLEVEL_FIELD_NUMBER = 4;
                public static final int LOCATION_FIELD_NUMBER = 1;
                public static final int MOTION_FIELD_NUMBER = 2;
                private static volatile Parser<PERMISSIONS> PARSER = null;
                public static final int PRECISELOCATION_FIELD_NUMBER = 3;
                private int locationAccuracyLevel_;
                private boolean preciseLocation_;
                private String location_ = "";
                private String motion_ = "";
                private static final PERMISSIONS DEFAULT_INSTANCE = new PERMISSIONS();

                public static final class PermissionsBuilder extends GeneratedMessageLite.Builder<PERMISSIONS, PermissionsBuilder> implements MessageLiteOrBuilder {
                    private PermissionsBuilder() {
                        super(PERMISSIONS.DEFAULT_INSTANCE);
                    }

                    public PermissionsBuilder setLocation(String str) {
                        copyOnWrite();
                        ((PERMISSIONS) this.instance).setLocation(str);
                        return this;
                    }

                    public PermissionsBuilder setMotion(String str) {
                        copyOnWrite();
                        ((PERMISSIONS) this.instance).setMotion(str);
                        return this;
                    }
                }

                static {
                    GeneratedMessageLite.registerDefaultInstance(PERMISSIONS.class, DEFAULT_INSTANCE);
                }

                private PERMISSIONS() {
                }

                private void clearLocation() {
                    this.location_ = getDefaultInstance().getLocation();
                }

                private void clearLocationAccuracyLevel() {
                    this.locationAccuracyLevel_ = 0;
                }

                private void clearMotion() {
                    this.motion_ = getDefaultInstance().getMotion();
                }

                private void clearPreciseLocation() {
                    this.preciseLocation_ = false;
                }

                public static PERMISSIONS getDefaultInstance() {
                    return DEFAULT_INSTANCE;
                }

                public static PermissionsBuilder newBuilder() {
                    return DEFAULT_INSTANCE.createBuilder();
                }

                public static PermissionsBuilder newBuilder(PERMISSIONS permissions) {
                    return DEFAULT_INSTANCE.createBuilder(permissions);
                }

                public static PERMISSIONS parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
                }

                public static PERMISSIONS parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
                }

                public static PERMISSIONS parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
                }

                public static PERMISSIONS parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
                }

                public static PERMISSIONS parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
                }

                public static PERMISSIONS parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
                }

                public static PERMISSIONS parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
                }

                public static PERMISSIONS parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
                }

                public static PERMISSIONS parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
                }

                public static PERMISSIONS parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
                }

                public static PERMISSIONS parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
                }

                public static PERMISSIONS parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (PERMISSIONS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
                }

                public static Parser<PERMISSIONS> parser() {
                    return DEFAULT_INSTANCE.getParserForType();
                }

                private void setLocation(String str) {
                    str.getClass();
                    this.location_ = str;
                }

                private void setLocationAccuracyLevel(int value) {
                    this.locationAccuracyLevel_ = value;
                }

                private void setLocationBytes(ByteString byteString) {
                    AbstractMessageLite.checkByteStringIsUtf8(byteString);
                    this.location_ = byteString.toStringUtf8();
                }

                private void setMotion(String str) {
                    str.getClass();
                    this.motion_ = str;
                }

                private void setMotionBytes(ByteString byteString) {
                    AbstractMessageLite.checkByteStringIsUtf8(byteString);
                    this.motion_ = byteString.toStringUtf8();
                }

                private void setPreciseLocation(boolean value) {
                    this.preciseLocation_ = value;
                }

                @Override
                protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
                    switch (methodToInvoke) {
                        case NEW_MUTABLE_INSTANCE:
                            return new PERMISSIONS();
                        case NEW_BUILDER:
                            return new PermissionsBuilder();
                        case BUILD_MESSAGE_INFO:
                            return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0007\u0004\u0004", new Object[]{"location_", "motion_", "preciseLocation_", "locationAccuracyLevel_"});
                        case GET_DEFAULT_INSTANCE:
                            return DEFAULT_INSTANCE;
                        case GET_PARSER:
                            Parser<PERMISSIONS> parser = PARSER;
                            if (parser == null) {
                                synchronized (PERMISSIONS.class) {
                                    parser = PARSER;
                                    if (parser == null) {
                                        parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                        PARSER = parser;
                                    }
                                }
                            }
                            return parser;
                        case GET_MEMOIZED_IS_INITIALIZED:
                            return (byte) 1;
                        case SET_MEMOIZED_IS_INITIALIZED:
                            return null;
                        default:
                            throw new UnsupportedOperationException();
                    }
                }

                public String getLocation() {
                    return this.location_;
                }

                public int getLocationAccuracyLevel() {
                    return this.locationAccuracyLevel_;
                }

                public ByteString getLocationBytes() {
                    return ByteString.copyFromUtf8(this.location_);
                }

                public String getMotion() {
                    return this.motion_;
                }

                public ByteString getMotionBytes() {
                    return ByteString.copyFromUtf8(this.motion_);
                }

                public boolean getPreciseLocation() {
                    return this.preciseLocation_;
                }
            }

            public static final class REMOTECONFIG extends GeneratedMessageLite<REMOTECONFIG, REMOTECONFIG.RemoteConfigBuilder> implements MessageLiteOrBuilder {
                public static final int LASTCONFIGTS_FIELD_NUMBER = 1;
                private static volatile Parser<REMOTECONFIG> PARSER;
                private long lastConfigTs_;
                private static final REMOTECONFIG DEFAULT_INSTANCE = new REMOTECONFIG();

                public static final class RemoteConfigBuilder extends GeneratedMessageLite.Builder<REMOTECONFIG, RemoteConfigBuilder> implements MessageLiteOrBuilder {
                    private RemoteConfigBuilder() {
                        super(REMOTECONFIG.DEFAULT_INSTANCE);
                    }

                    public RemoteConfigBuilder setLastConfigTs(long value) {
                        copyOnWrite();
                        ((REMOTECONFIG) this.instance).setLastConfigTs(value);
                        return this;
                    }
                }

                static {
                    GeneratedMessageLite.registerDefaultInstance(REMOTECONFIG.class, DEFAULT_INSTANCE);
                }

                private REMOTECONFIG() {
                }

                private void clearLastConfigTs() {
                    this.lastConfigTs_ = 0L;
                }

                public static REMOTECONFIG getDefaultInstance() {
                    return DEFAULT_INSTANCE;
                }

                public static RemoteConfigBuilder newBuilder() {
                    return DEFAULT_INSTANCE.createBuilder();
                }

                public static RemoteConfigBuilder newBuilder(REMOTECONFIG remoteconfig) {
                    return DEFAULT_INSTANCE.createBuilder(remoteconfig);
                }

                public static REMOTECONFIG parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
                }

                public static REMOTECONFIG parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
                }

                public static REMOTECONFIG parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
                }

                public static REMOTECONFIG parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
                }

                public static REMOTECONFIG parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
                }

                public static REMOTECONFIG parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
                }

                public static REMOTECONFIG parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
                }

                public static REMOTECONFIG parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
                }

                public static REMOTECONFIG parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
                }

                public static REMOTECONFIG parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
                }

                public static REMOTECONFIG parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
                }

                public static REMOTECONFIG parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return (REMOTECONFIG) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
                }

                public static Parser<REMOTECONFIG> parser() {
                    return DEFAULT_INSTANCE.getParserForType();
                }

                private void setLastConfigTs(long value) {
                    this.lastConfigTs_ = value;
                }

                @Override
                protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
                    switch (methodToInvoke) {
                        case NEW_MUTABLE_INSTANCE:
                            return new REMOTECONFIG();
                        case NEW_BUILDER:
                            return new RemoteConfigBuilder();
                        case BUILD_MESSAGE_INFO:
                            return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0002", new Object[]{"lastConfigTs_"});
                        case GET_DEFAULT_INSTANCE:
                            return DEFAULT_INSTANCE;
                        case GET_PARSER:
                            Parser<REMOTECONFIG> parser = PARSER;
                            if (parser == null) {
                                synchronized (REMOTECONFIG.class) {
                                    parser = PARSER;
                                    if (parser == null) {
                                        parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                        PARSER = parser;
                                    }
                                }
                            }
                            return parser;
                        case GET_MEMOIZED_IS_INITIALIZED:
                            return (byte) 1;
                        case SET_MEMOIZED_IS_INITIALIZED:
                            return null;
                        default:
                            throw new UnsupportedOperationException();
                    }
                }

                public long getLastConfigTs() {
                    return this.lastConfigTs_;
                }
            }

            public static final class SdkBuilder extends GeneratedMessageLite.Builder<SDK, SdkBuilder> implements MessageLiteOrBuilder {
                private SdkBuilder() {
                    super(SDK.DEFAULT_INSTANCE);
                }

                public SdkBuilder setCachedTripCount(int value) {
                    copyOnWrite();
                    ((SDK) this.instance).setCachedTripCount(value);
                    return this;
                }

                public SdkBuilder setEngineMode(int value) {
                    copyOnWrite();
                    ((SDK) this.instance).setEngineMode(value);
                    return this;
                }

                public SdkBuilder setInvalidTripCount(int value) {
                    copyOnWrite();
                    ((SDK) this.instance).setInvalidTripCount(value);
                    return this;
                }

                public SdkBuilder setPermissions(PERMISSIONS permissions) {
                    copyOnWrite();
                    ((SDK) this.instance).setPermissions(permissions);
                    return this;
                }

                public SdkBuilder setRecordedTripCount(int value) {
                    copyOnWrite();
                    ((SDK) this.instance).setRecordedTripCount(value);
                    return this;
                }

                public SdkBuilder setRemoteConfig(REMOTECONFIG remoteconfig) {
                    copyOnWrite();
                    ((SDK) this.instance).setRemoteConfig(remoteconfig);
                    return this;
                }

                public SdkBuilder setUploadedTripCount(int value) {
                    copyOnWrite();
                    ((SDK) this.instance).setUploadedTripCount(value);
                    return this;
                }

                public SdkBuilder setVersion(String str) {
                    copyOnWrite();
                    ((SDK) this.instance).setVersion(str);
                    return this;
                }
            }

            static {
                GeneratedMessageLite.registerDefaultInstance(SDK.class, DEFAULT_INSTANCE);
            }

            private SDK() {
            }

            private void clearCachedTripCount() {
                this.cachedTripCount_ = 0;
            }

            private void clearEngineMode() {
                this.engineMode_ = 0;
            }

            private void clearInvalidTripCount() {
                this.invalidTripCount_ = 0;
            }

            private void clearPermissions() {
                this.permissions_ = null;
            }

            private void clearRecordedTripCount() {
                this.recordedTripCount_ = 0;
            }

            private void clearRemoteConfig() {
                this.remoteConfig_ = null;
            }

            private void clearUploadedTripCount() {
                this.uploadedTripCount_ = 0;
            }

            private void clearVersion() {
                this.version_ = getDefaultInstance().getVersion();
            }

            public static SDK getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            private void mergePermissions(PERMISSIONS permissions) {
                permissions.getClass();
                PERMISSIONS currentPermissions = this.permissions_;
                if (currentPermissions == null || currentPermissions == PERMISSIONS.getDefaultInstance()) {
                    this.permissions_ = permissions;
                } else {
                    this.permissions_ = PERMISSIONS.newBuilder(this.permissions_).mergeFrom(permissions).buildPartial();
                }
            }

            private void mergeRemoteConfig(REMOTECONFIG remoteconfig) {
                remoteconfig.getClass();
                REMOTECONFIG currentRemoteConfig = this.remoteConfig_;
                if (currentRemoteConfig == null || currentRemoteConfig == REMOTECONFIG.getDefaultInstance()) {
                    this.remoteConfig_ = remoteconfig;
                } else {
                    this.remoteConfig_ = REMOTECONFIG.newBuilder(this.remoteConfig_).mergeFrom(remoteconfig).buildPartial();
                }
            }

            public static SdkBuilder newBuilder() {
                return DEFAULT_INSTANCE.createBuilder();
            }

            public static SdkBuilder newBuilder(SDK sdk) {
                return DEFAULT_INSTANCE.createBuilder(sdk);
            }

            public static SDK parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static SDK parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static SDK parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
            }

            public static SDK parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
            }

            public static SDK parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
            }

            public static SDK parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
            }

            public static SDK parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
            }

            public static SDK parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
            }

            public static SDK parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static SDK parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static SDK parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
            }

            public static SDK parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (SDK) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
            }

            public static Parser<SDK> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }

            private void setCachedTripCount(int value) {
                this.cachedTripCount_ = value;
            }

            private void setEngineMode(int value) {
                this.engineMode_ = value;
            }

            private void setInvalidTripCount(int value) {
                this.invalidTripCount_ = value;
            }

            private void setPermissions(PERMISSIONS permissions) {
                permissions.getClass();
                this.permissions_ = permissions;
            }

            private void setRecordedTripCount(int value) {
                this.recordedTripCount_ = value;
            }

            private void setRemoteConfig(REMOTECONFIG remoteconfig) {
                remoteconfig.getClass();
                this.remoteConfig_ = remoteconfig;
            }

            private void setUploadedTripCount(int value) {
                this.uploadedTripCount_ = value;
            }

            private void setVersion(String str) {
                str.getClass();
                this.version_ = str;
            }

            private void setVersionBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.version_ = byteString.toStringUtf8();
            }

            @Override
            protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
                switch (methodToInvoke) {
                    case NEW_MUTABLE_INSTANCE:
                        return new SDK();
                    case NEW_BUILDER:
                        return new SdkBuilder();
                    case BUILD_MESSAGE_INFO:
                        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\b\u0000\u0000\u0001\b\b\u0000\u0000\u0000\u0001\u0208\u0002\u0004\u0003\u0004\u0004\u0004\u0005\u0004\u0006\u0004\u0007\t\b\t", new Object[]{"version_", "engineMode_", "cachedTripCount_", "uploadedTripCount_", "invalidTripCount_", "recordedTripCount_", "remoteConfig_", "permissions_"});
                    case GET_DEFAULT_INSTANCE:
                        return DEFAULT_INSTANCE;
                    case GET_PARSER:
                        Parser<SDK> parser = PARSER;
                        if (parser == null) {
                            synchronized (SDK.class) {
                                parser = PARSER;
                                if (parser == null) {
                                    parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                    PARSER = parser;
                                }
                            }
                        }
                        return parser;
                    case GET_MEMOIZED_IS_INITIALIZED:
                        return (byte) 1;
                    case SET_MEMOIZED_IS_INITIALIZED:
                        return null;
                    default:
                        throw new UnsupportedOperationException();
                }
            }

            public int getCachedTripCount() {
                return this.cachedTripCount_;
            }

            public int getEngineMode() {
                return this.engineMode_;
            }

            public int getInvalidTripCount() {
                return this.invalidTripCount_;
            }

            public PERMISSIONS getPermissions() {
                PERMISSIONS permissions = this.permissions_;
                return permissions == null ? PERMISSIONS.getDefaultInstance() : permissions;
            }

            public int getRecordedTripCount() {
                return this.recordedTripCount_;
            }

            public REMOTECONFIG getRemoteConfig() {
                REMOTECONFIG remoteconfig = this.remoteConfig_;
                return remoteconfig == null ? REMOTECONFIG.getDefaultInstance() : remoteconfig;
            }

            public int getUploadedTripCount() {
                return this.uploadedTripCount_;
            }

            public String getVersion() {
                return this.version_;
            }

            public ByteString getVersionBytes() {
                return ByteString.copyFromUtf8(this.version_);
            }

            public boolean hasPermissions() {
                return this.permissions_ != null;
            }

            public boolean hasRemoteConfig() {
                return this.remoteConfig_ != null;
            }
        }

        public static final class STATUS extends GeneratedMessageLite<STATUS, STATUS.StatusBuilder> implements MessageLiteOrBuilder {
            public static final int MESSAGE_FIELD_NUMBER = 2;
            private static volatile Parser<STATUS> PARSER = null;
            public static final int SUCCESS_FIELD_NUMBER = 1;
            private boolean success_;
            private String message_ = "";
            private static final STATUS DEFAULT_INSTANCE = new STATUS();

            public static final class StatusBuilder extends GeneratedMessageLite.Builder<STATUS, StatusBuilder> implements MessageLiteOrBuilder {
                private StatusBuilder() {
                    super(STATUS.DEFAULT_INSTANCE);
                }

                public StatusBuilder setMessage(String str) {
                    copyOnWrite();
                    ((STATUS) this.instance).setMessage(str);
                    return this;
                }

                public StatusBuilder setSuccess(boolean value) {
                    copyOnWrite();
                    ((STATUS) this.instance).setSuccess(value);
                    return this;
                }
            }

            static {
                GeneratedMessageLite.registerDefaultInstance(STATUS.class, DEFAULT_INSTANCE);
            }

            private STATUS() {
            }

            private void clearMessage() {
                this.message_ = getDefaultInstance().getMessage();
            }

            private void clearSuccess() {
                this.success_ = false;
            }

            public static STATUS getDefaultInstance() {
                return DEFAULT_INSTANCE;
            }

            public static StatusBuilder newBuilder() {
                return DEFAULT_INSTANCE.createBuilder();
            }

            public static StatusBuilder newBuilder(STATUS status) {
                return DEFAULT_INSTANCE.createBuilder(status);
            }

            public static STATUS parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static STATUS parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static STATUS parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
            }

            public static STATUS parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
            }

            public static STATUS parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
            }

            public static STATUS parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
            }

            public static STATUS parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
            }

            public static STATUS parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
            }

            public static STATUS parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
            }

            public static STATUS parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
            }

            public static STATUS parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
            }

            public static STATUS parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return (STATUS) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
            }

            public static Parser<STATUS> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }

            private void setMessage(String str) {
                str.getClass();
                this.message_ = str;
            }

            private void setMessageBytes(ByteString byteString) {
                AbstractMessageLite.checkByteStringIsUtf8(byteString);
                this.message_ = byteString.toStringUtf8();
            }

            private void setSuccess(boolean value) {
                this.success_ = value;
            }

            @Override
            protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
                switch (methodToInvoke) {
                    case NEW_MUTABLE_INSTANCE:
                        return new STATUS();
                    case NEW_BUILDER:
                        return new StatusBuilder();
                    case BUILD_MESSAGE_INFO:
                        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0007\u0002\u0208", new Object[]{"success_", "message_"});
                    case GET_DEFAULT_INSTANCE:
                        return DEFAULT_INSTANCE;
                    case GET_PARSER:
                        Parser<STATUS> parser = PARSER;
                        if (parser == null) {
                            synchronized (STATUS.class) {
                                parser = PARSER;
                                if (parser == null) {
                                    parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                    PARSER = parser;
                                }
                            }
                        }
                        return parser;
                    case GET_MEMOIZED_IS_INITIALIZED:
                        return (byte) 1;
                    case SET_MEMOIZED_IS_INITIALIZED:
                        return null;
                    default:
                        throw new UnsupportedOperationException();
                }
            }

            public String getMessage() {
                return this.message_;
            }

            public ByteString getMessageBytes() {
                return ByteString.copyFromUtf8(this.message_);
            }

            public boolean getSuccess() {
                return this.success_;
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(EVENTSUMMARY.class, DEFAULT_INSTANCE);
        }

        private EVENTSUMMARY() {
        }

        private void addAllCoreEngineExceptions(Iterable<? extends COREENGINEEXCEPTIONS> iterable) {
            ensureCoreEngineExceptionsIsMutable();
            AbstractMessageLite.addAll(iterable, this.coreEngineExceptions_);
        }

        private void addCoreEngineExceptions(int index, COREENGINEEXCEPTIONS coreengineexceptions) {
            coreengineexceptions.getClass();
            ensureCoreEngineExceptionsIsMutable();
            this.coreEngineExceptions_.add(index, coreengineexceptions);
        }

        private void addCoreEngineExceptions(COREENGINEEXCEPTIONS coreengineexceptions) {
            coreengineexceptions.getClass();
            ensureCoreEngineExceptionsIsMutable();
            this.coreEngineExceptions_.add(coreengineexceptions);
        }

        private void clearApp() {
            this.app_ = null;
        }

        private void clearCoreEngineExceptions() {
            this.coreEngineExceptions_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void clearDevice() {
            this.device_ = null;
        }

        private void clearEventTs() {
            this.eventTs_ = 0L;
        }

        private void clearLastEventTs() {
            this.lastEventTs_ = 0L;
        }

        private void clearSdk() {
            this.sdk_ = null;
        }

        private void clearStatus() {
            this.status_ = null;
        }

        private void ensureCoreEngineExceptionsIsMutable() {
            Internal.ProtobufList<COREENGINEEXCEPTIONS> list = this.coreEngineExceptions_;
            if (list.isModifiable()) {
                return;
            }
            this.coreEngineExceptions_ = GeneratedMessageLite.mutableCopy(list);
        }

        public static EVENTSUMMARY getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private void mergeApp(APP app) {
            app.getClass();
            APP currentApp = this.app_;
            if (currentApp == null || currentApp == APP.getDefaultInstance()) {
                this.app_ = app;
            } else {
                this.app_ = APP.newBuilder(this.app_).mergeFrom(app).buildPartial();
            }
        }

        private void mergeDevice(DEVICE device) {
            device.getClass();
            DEVICE currentDevice = this.device_;
            if (currentDevice == null || currentDevice == DEVICE.getDefaultInstance()) {
                this.device_ = device;
            } else {
                this.device_ = DEVICE.newBuilder(this.device_).mergeFrom(device).buildPartial();
            }
        }

        private void mergeSdk(SDK sdk) {
            sdk.getClass();
            SDK currentSdk = this.sdk_;
            if (currentSdk == null || currentSdk == SDK.getDefaultInstance()) {
                this.sdk_ = sdk;
            } else {
                this.sdk_ = SDK.newBuilder(this.sdk_).mergeFrom(sdk).buildPartial();
            }
        }

        private void mergeStatus(STATUS status) {
            status.getClass();
            STATUS currentStatus = this.status_;
            if (currentStatus == null || currentStatus == STATUS.getDefaultInstance()) {
                this.status_ = status;
            } else {
                this.status_ = STATUS.newBuilder(this.status_).mergeFrom(status).buildPartial();
            }
        }

        public static EventSummaryBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static EventSummaryBuilder newBuilder(EVENTSUMMARY eventsummary) {
            return DEFAULT_INSTANCE.createBuilder(eventsummary);
        }

        public static EVENTSUMMARY parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static EVENTSUMMARY parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static EVENTSUMMARY parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
        }

        public static EVENTSUMMARY parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static EVENTSUMMARY parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static EVENTSUMMARY parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
        }

        public static EVENTSUMMARY parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static EVENTSUMMARY parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
        }

        public static EVENTSUMMARY parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static EVENTSUMMARY parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static EVENTSUMMARY parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static EVENTSUMMARY parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (EVENTSUMMARY) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
        }

        public static Parser<EVENTSUMMARY> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void removeCoreEngineExceptions(int index) {
            ensureCoreEngineExceptionsIsMutable();
            this.coreEngineExceptions_.remove(index);
        }

        private void setApp(APP app) {
            app.getClass();
            this.app_ = app;
        }

        private void setCoreEngineExceptions(int index, COREENGINEEXCEPTIONS coreengineexceptions) {
            coreengineexceptions.getClass();
            ensureCoreEngineExceptionsIsMutable();
            this.coreEngineExceptions_.set(index, coreengineexceptions);
        }

        private void setDevice(DEVICE device) {
            device.getClass();
            this.device_ = device;
        }

        private void setEventTs(long value) {
            this.eventTs_ = value;
        }

        private void setLastEventTs(long value) {
            this.lastEventTs_ = value;
        }

        private void setSdk(SDK sdk) {
            sdk.getClass();
            this.sdk_ = sdk;
        }

        private void setStatus(STATUS status) {
            status.getClass();
            this.status_ = status;
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new EVENTSUMMARY();
                case NEW_BUILDER:
                    return new EventSummaryBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0001\u0000\u0001\t\u0002\t\u0003\t\u0004\u0002\u0005\u0002\u0006\t\u0007\u001b", new Object[]{"device_", "app_", "sdk_", "eventTs_", "lastEventTs_", "status_", "coreEngineExceptions_", COREENGINEEXCEPTIONS.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<EVENTSUMMARY> parser = PARSER;
                    if (parser == null) {
                        synchronized (EVENTSUMMARY.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public APP getApp() {
            APP app = this.app_;
            return app == null ? APP.getDefaultInstance() : app;
        }

        public COREENGINEEXCEPTIONS getCoreEngineExceptions(int index) {
            return this.coreEngineExceptions_.get(index);
        }

        public int getCoreEngineExceptionsCount() {
            return this.coreEngineExceptions_.size();
        }

        public List<COREENGINEEXCEPTIONS> getCoreEngineExceptionsList() {
            return this.coreEngineExceptions_;
        }

        public EventSummaryOrBuilder getCoreEngineExceptionsOrBuilder(int index) {
            return this.coreEngineExceptions_.get(index);
        }

        public List<? extends EventSummaryOrBuilder> getCoreEngineExceptionsOrBuilderList() {
            return this.coreEngineExceptions_;
        }

        public DEVICE getDevice() {
            DEVICE device = this.device_;
            return device == null ? DEVICE.getDefaultInstance() : device;
        }

        public long getEventTs() {
            return this.eventTs_;
        }

        public long getLastEventTs() {
            return this.lastEventTs_;
        }

        public SDK getSdk() {
            SDK sdk = this.sdk_;
            return sdk == null ? SDK.getDefaultInstance() : sdk;
        }

        public STATUS getStatus() {
            STATUS status = this.status_;
            return status == null ? STATUS.getDefaultInstance() : status;
        }

        public boolean hasApp() {
            return this.app_ != null;
        }

        public boolean hasDevice() {
            return this.device_ != null;
        }

        public boolean hasSdk() {
            return this.sdk_ != null;
        }

        public boolean hasStatus() {
            return this.status_ != null;
        }
    }

    public static final class HeartbeatMessageBuilder extends GeneratedMessageLite.Builder<HEARTBEAT$HEARTBEATMESSAGE, HeartbeatMessageBuilder> implements MessageLiteOrBuilder {
        private HeartbeatMessageBuilder() {
            super(HEARTBEAT$HEARTBEATMESSAGE.DEFAULT_INSTANCE);
        }

        public HeartbeatMessageBuilder setEventSummary(EVENTSUMMARY eventsummary) {
            copyOnWrite();
            ((HEARTBEAT$HEARTBEATMESSAGE) this.instance).setEventSummary(eventsummary);
            return this;
        }

        public HeartbeatMessageBuilder setPacketMetaData(PACKETMETADATA packetmetadata) {
            copyOnWrite();
            ((HEARTBEAT$HEARTBEATMESSAGE) this.instance).setPacketMetaData(packetmetadata);
            return this;
        }
    }

    public static final class PACKETMETADATA extends GeneratedMessageLite<PACKETMETADATA, PACKETMETADATA.PacketMetadataBuilder> implements MessageLiteOrBuilder {
        public static final int DEVICEID_FIELD_NUMBER = 5;
        public static final int MESSAGE_TIMESTAMP_FIELD_NUMBER = 2;
        public static final int MESSAGE_TYPE_ID_FIELD_NUMBER = 3;
        public static final int ORGID_FIELD_NUMBER = 4;
        private static volatile Parser<PACKETMETADATA> PARSER = null;
        public static final int USERID_FIELD_NUMBER = 1;
        private long messageTimestamp_;
        private String userId_ = "";
        private String messageTypeId_ = "";
        private String orgId_ = "";
        private String deviceId_ = "";
        private static final PACKETMETADATA DEFAULT_INSTANCE = new PACKETMETADATA();

        public static final class PacketMetadataBuilder extends GeneratedMessageLite.Builder<PACKETMETADATA, PacketMetadataBuilder> implements MessageLiteOrBuilder {
            private PacketMetadataBuilder() {
                super(PACKETMETADATA.DEFAULT_INSTANCE);
            }

            public PacketMetadataBuilder setDeviceId(String str) {
                copyOnWrite();
                ((PACKETMETADATA) this.instance).setDeviceId(str);
                return this;
            }

            public PacketMetadataBuilder setMessageTimestamp(long value) {
                copyOnWrite();
                ((PACKETMETADATA) this.instance).setMessageTimestamp(value);
                return this;
            }

            public PacketMetadataBuilder setMessageTypeId(String str) {
                copyOnWrite();
                ((PACKETMETADATA) this.instance).setMessageTypeId(str);
                return this;
            }

            public PacketMetadataBuilder setOrgId(String str) {
                copyOnWrite();
                ((PACKETMETADATA) this.instance).setOrgId(str);
                return this;
            }

            public PacketMetadataBuilder setUserId(String str) {
                copyOnWrite();
                ((PACKETMETADATA) this.instance).setUserId(str);
                return this;
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(PACKETMETADATA.class, DEFAULT_INSTANCE);
        }

        private PACKETMETADATA() {
        }

        private void clearDeviceId() {
            this.deviceId_ = getDefaultInstance().getDeviceId();
        }

        private void clearMessageTimestamp() {
            this.messageTimestamp_ = 0L;
        }

        private void clearMessageTypeId() {
            this.messageTypeId_ = getDefaultInstance().getMessageTypeId();
        }

        private void clearOrgId() {
            this.orgId_ = getDefaultInstance().getOrgId();
        }

        private void clearUserId() {
            this.userId_ = getDefaultInstance().getUserId();
        }

        public static PACKETMETADATA getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PacketMetadataBuilder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static PacketMetadataBuilder newBuilder(PACKETMETADATA packetmetadata) {
            return DEFAULT_INSTANCE.createBuilder(packetmetadata);
        }

        public static PACKETMETADATA parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static PACKETMETADATA parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static PACKETMETADATA parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
        }

        public static PACKETMETADATA parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static PACKETMETADATA parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static PACKETMETADATA parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
        }

        public static PACKETMETADATA parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static PACKETMETADATA parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
        }

        public static PACKETMETADATA parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static PACKETMETADATA parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
        }

        public static PACKETMETADATA parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static PACKETMETADATA parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PACKETMETADATA) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
        }

        public static Parser<PACKETMETADATA> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setDeviceId(String str) {
            str.getClass();
            this.deviceId_ = str;
        }

        private void setDeviceIdBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.deviceId_ = byteString.toStringUtf8();
        }

        private void setMessageTimestamp(long value) {
            this.messageTimestamp_ = value;
        }

        private void setMessageTypeId(String str) {
            str.getClass();
            this.messageTypeId_ = str;
        }

        private void setMessageTypeIdBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.messageTypeId_ = byteString.toStringUtf8();
        }

        private void setOrgId(String str) {
            str.getClass();
            this.orgId_ = str;
        }

        private void setOrgIdBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.orgId_ = byteString.toStringUtf8();
        }

        private void setUserId(String str) {
            str.getClass();
            this.userId_ = str;
        }

        private void setUserIdBytes(ByteString byteString) {
            AbstractMessageLite.checkByteStringIsUtf8(byteString);
            this.userId_ = byteString.toStringUtf8();
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new PACKETMETADATA();
                case NEW_BUILDER:
                    return new PacketMetadataBuilder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u0002\u0003\u0208\u0004\u0208\u0005\u0208", new Object[]{"userId_", "messageTimestamp_", "messageTypeId_", "orgId_", "deviceId_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PACKETMETADATA> parser = PARSER;
                    if (parser == null) {
                        synchronized (PACKETMETADATA.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public String getDeviceId() {
            return this.deviceId_;
        }

        public ByteString getDeviceIdBytes() {
            return ByteString.copyFromUtf8(this.deviceId_);
        }

        public long getMessageTimestamp() {
            return this.messageTimestamp_;
        }

        public String getMessageTypeId() {
            return this.messageTypeId_;
        }

        public ByteString getMessageTypeIdBytes() {
            return ByteString.copyFromUtf8(this.messageTypeId_);
        }

        public String getOrgId() {
            return this.orgId_;
        }

        public ByteString getOrgIdBytes() {
            return ByteString.copyFromUtf8(this.orgId_);
        }

        public String getUserId() {
            return this.userId_;
        }

        public ByteString getUserIdBytes() {
            return ByteString.copyFromUtf8(this.userId_);
        }
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(HEARTBEAT$HEARTBEATMESSAGE.class, DEFAULT_INSTANCE);
    }

    private HEARTBEAT$HEARTBEATMESSAGE() {
    }

    private void clearEventSummary() {
        this.eventSummary_ = null;
    }

    private void clearPacketMetaData() {
        this.packetMetaData_ = null;
    }

    public static HEARTBEAT$HEARTBEATMESSAGE getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeEventSummary(EVENTSUMMARY eventsummary) {
        eventsummary.getClass();
        EVENTSUMMARY currentEventSummary = this.eventSummary_;
        if (currentEventSummary == null || currentEventSummary == EVENTSUMMARY.getDefaultInstance()) {
            this.eventSummary_ = eventsummary;
        } else {
            this.eventSummary_ = EVENTSUMMARY.newBuilder(this.eventSummary_).mergeFrom(eventsummary).buildPartial();
        }
    }

    private void mergePacketMetaData(PACKETMETADATA packetmetadata) {
        packetmetadata.getClass();
        PACKETMETADATA currentPacketMetaData = this.packetMetaData_;
        if (currentPacketMetaData == null || currentPacketMetaData == PACKETMETADATA.getDefaultInstance()) {
            this.packetMetaData_ = packetmetadata;
        } else {
            this.packetMetaData_ = PACKETMETADATA.newBuilder(this.packetMetaData_).mergeFrom(packetmetadata).buildPartial();
        }
    }

    public static HeartbeatMessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static HeartbeatMessageBuilder newBuilder(HEARTBEAT$HEARTBEATMESSAGE heartbeatmessage) {
        return DEFAULT_INSTANCE.createBuilder(heartbeatmessage);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(CodedInputStream codedInputStream) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistry);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
    }

    public static HEARTBEAT$HEARTBEATMESSAGE parseFrom(byte[] bytes, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (HEARTBEAT$HEARTBEATMESSAGE) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistry);
    }

    public static Parser<HEARTBEAT$HEARTBEATMESSAGE> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setEventSummary(EVENTSUMMARY eventsummary) {
        eventsummary.getClass();
        this.eventSummary_ = eventsummary;
    }

    private void setPacketMetaData(PACKETMETADATA packetmetadata) {
        packetmetadata.getClass();
        this.packetMetaData_ = packetmetadata;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object firstArg, Object secondArg) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new HEARTBEAT$HEARTBEATMESSAGE();
            case NEW_BUILDER:
                return new HeartbeatMessageBuilder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\t", new Object[]{"packetMetaData_", "eventSummary_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<HEARTBEAT$HEARTBEATMESSAGE> parser = PARSER;
                if (parser == null) {
                    synchronized (HEARTBEAT$HEARTBEATMESSAGE.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public EVENTSUMMARY getEventSummary() {
        EVENTSUMMARY eventsummary = this.eventSummary_;
        return eventsummary == null ? EVENTSUMMARY.getDefaultInstance() : eventsummary;
    }

    public PACKETMETADATA getPacketMetaData() {
        PACKETMETADATA packetmetadata = this.packetMetaData_;
        return packetmetadata == null ? PACKETMETADATA.getDefaultInstance() : packetmetadata;
    }

    public boolean hasEventSummary() {
        return this.eventSummary_ != null;
    }

    public boolean hasPacketMetaData() {
        return this.packetMetaData_ != null;
    }
}
