/*
 * STAND-IN, not part of the SDK: one ETC on-board unit (OBU) reached over Bluetooth LE, with the
 * radio parts that Robolectric leaves out. Robolectric shadows BluetoothAdapter, BluetoothDevice
 * and BluetoothGatt but has no remote device and no radio; this class is that device. It
 * advertises to LE scans, answers classic discovery with broadcasts, accepts a GATT connection,
 * hears what the SDK writes, and answers as notifications in the framing it was asked in. Behind
 * it sit two plain cards (the user card and the ESAM). Tests and the example create it; nothing in
 * src/main knows it. Every answer is computed from what the SDK sends and the state it was given.
 */
package obu;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObuStandIn {
    static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** wjOBU's 0x50 packs carry at most this many payload bytes. */
    static final int PACK_DATA = 95;
    /** A 33 frame must keep its Lc in one byte (at most 0x7F) for the SDK's receiver. */
    static final int FRAME_DATA = 0x7F - 5;

    private static final List<ObuStandIn> ON_AIR = new CopyOnWriteArrayList<>();
    private static Thread radio;

    public final BluetoothDevice device;
    public final Card userCard;
    public final Card esam;
    /** Major in the low nibble of the first byte; minor and revision in the second: V1.1.2. */
    public byte[] version = {0x01, 0x12};
    /** 0 reads as a low battery. */
    public int battery = 1;
    public final byte[] obuId;
    public final byte[] serial;
    public volatile int pipeState;
    /** Answers the serial query in the other form the SDK reads: 02, the length, the serial's hex text. */
    public boolean serialWithLength;

    private final byte[] advertisement;
    private final ExecutorService replies = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "obu-stand-in");
        t.setDaemon(true);
        return t;
    });
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdk;
    private BluetoothGattCharacteristic notify;
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private int packsLeft;

    /**
     * @param obuId     8 bytes as hex; also the 16-character serial text of the FE 01 framing
     * @param serial    4 bytes as hex, the wjOBU serial number
     * @param userFiles the user card's files, id (hex) to content (hex)
     * @param esamFiles the ESAM's files, likewise
     */
    public ObuStandIn(String name, String address, String obuId, String serial,
                      Map<String, String> userFiles, Map<String, String> esamFiles) {
        this.obuId = hex(obuId);
        this.serial = hex(serial);
        userCard = new Card(userFiles);
        esam = new Card(esamFiles);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        byte[] n = name.getBytes();
        advertisement = new byte[n.length + 2];
        advertisement[0] = (byte) (n.length + 1);
        advertisement[1] = 0x09; // complete local name
        System.arraycopy(n, 0, advertisement, 2, n.length);
        ON_AIR.add(this);
        synchronized (ObuStandIn.class) {
            if (radio == null) {
                radio = new Thread(ObuStandIn::air, "obu-radio");
                radio.setDaemon(true);
                radio.start();
            }
        }
    }

    /** Stops advertising and answering. */
    public void close() {
        ON_AIR.remove(this);
        replies.shutdownNow();
    }

    /** Sends the unsolicited tamper report: the plunger has come up. */
    public void raisePlunger() {
        replies.execute(() -> notifySdk(packs(typed(0x91, 0xC6, 0x02))));
    }

    /** The air and the phone's stack: LE advertising, and discovery's broadcasts. */
    private static void air() {
        boolean wasDiscovering = false;
        while (true) {
            synchronized (ObuStandIn.class) {
                if (ON_AIR.isEmpty()) {
                    radio = null;
                    return;
                }
            }
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                ShadowBluetoothAdapter shadow = shadowOf(adapter);
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadow.getLeScanCallbacks())) {
                    for (ObuStandIn obu : ON_AIR) {
                        if (shadow.getLeScanCallbacks().contains(scan)) {
                            scan.onLeScan(obu.device, -60, obu.advertisement);
                        }
                    }
                }
                boolean discovering = adapter.isDiscovering();
                if (discovering && !wasDiscovering) {
                    for (ObuStandIn obu : ON_AIR) {
                        RuntimeEnvironment.getApplication().sendBroadcast(
                                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, obu.device));
                    }
                } else if (!discovering && wasDiscovering) {
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                }
                wasDiscovering = discovering;
                Thread.sleep(100);
            } catch (ConcurrentModificationException e) {
                // the scan list changed under us; the next round sees it
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A new GATT connection: offer the service, hear the SDK through its callback, report the link. */
    private void connected(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifying.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifying);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifying);
        synchronized (this) {
            gatt = newGatt;
            sdk = shadow.getGattCallback();
            notify = notifying;
            block.reset();
            message.reset();
        }
        shadow.setGattCallback(new Forwarder(sdk));
        String address = device.getAddress();
        replies.execute(() -> {
            try {
                Thread.sleep(200); // after connectGatt has returned to the SDK
            } catch (InterruptedException e) {
                return;
            }
            shadow.notifyConnection(address);
        });
    }

    /** Takes one written block: a part of a 0x50 pack (wjOBU) or of an FE 01 frame (WJBleAPI). */
    private synchronized void hear(byte[] data) {
        block.write(data, 0, data.length);
        byte[] b = block.toByteArray();
        if (b[0] == 0x50) {
            if (b.length < 4 || b.length < (b[3] & 0xFF) + 5) return;
            if ((b[1] & 0x80) != 0) {
                message.reset();
                packsLeft = ((b[1] & 0x7F) << 8) | (b[2] & 0xFF);
            }
            message.write(b, 4, b[3] & 0xFF);
            block.reset();
            if (--packsLeft == 0) {
                byte[] request = message.toByteArray();
                replies.execute(() -> answerPacked(request));
            }
        } else if (b[0] == (byte) 0xFE) {
            if (b.length < 12 || b.length < (((b[2] & 0xFF) << 8) | (b[3] & 0xFF))) return;
            int at = (b[11] & 0xFF) > 0x7F ? 13 : 12; // 33 01 frameNo len payload crc
            int frameNo = b[at + 2] & 0xFF;
            int len = b[at + 3] & 0xFF;
            byte check = 0;
            for (int k = at + 1; k < at + 4 + len; k++) check ^= b[k];
            block.reset();
            if (check != b[at + 4 + len]) { // a frame with a bad check byte is dropped
                message.reset();
                return;
            }
            if ((frameNo & 0x80) != 0) message.reset();
            message.write(b, at + 4, len);
            if ((frameNo & 0x7F) == 0) {
                byte[] request = message.toByteArray();
                replies.execute(() -> answerFramed(request));
            }
        } else {
            block.reset();
        }
    }

    /** wjOBU: 8x requests, 9x replies, in 0x50 packs. */
    private void answerPacked(byte[] req) {
        int type = req[0] & 0xFF;
        byte[] reply;
        if (type == 0x81 && (req[3] & 0xFF) == 0xCC) {
            reply = typed(0x91, concat(new byte[]{(byte) 0xCC}, version, new byte[]{(byte) battery}, obuId, serial,
                    new byte[]{(byte) pipeState}));
        } else if (type == 0x81 && (req[3] & 0xFF) == 0xC6) {
            reply = typed(0x91, 0xC6, pipeState);
        } else if (type == 0x81 && (req[3] & 0xFF) == 0xC7) {
            pipeState = req[4];
            reply = typed(0x91, 0xC7);
        } else if (type == 0x81 && (req[3] & 0xFF) == 0xC0) {
            reply = typed(0x91, concat(new byte[]{(byte) 0xC0}, serial));
        } else if (type == 0x82) {
            int len = (req[2] & 0xFF) | ((req[3] & 0xFF) << 8);
            byte[] response = (req[1] == 0x10 ? userCard : esam).process(Arrays.copyOfRange(req, 4, 4 + len));
            reply = concat(new byte[]{(byte) 0x92, 0, req[1], (byte) response.length, (byte) (response.length >> 8)}, response);
        } else if (type == 0x84) {
            reply = typed(0x94, 0xC5, 0x00);
        } else if (type == 0x87) {
            reply = typed(0x97, req[3]);
        } else {
            return;
        }
        notifySdk(packs(reply));
    }

    /** WJBleAPI: Ax requests, Bx replies, in FE 01 / 33 frames. */
    private void answerFramed(byte[] req) {
        int type = req[0] & 0xFF;
        byte[] reply;
        if (type == 0xA5 && (req[2] & 0xFF) == 0xC0) {
            byte[] text = hexText(serialWithLength ? serial : obuId).getBytes();
            reply = serialWithLength
                    ? concat(new byte[]{(byte) 0xB5, 0, (byte) (text.length + 2), 2, (byte) text.length}, text)
                    : concat(new byte[]{(byte) 0xB5, 0, (byte) (text.length + 1), (byte) 0xC0}, text);
        } else if (type == 0xAE) {
            reply = new byte[]{(byte) 0xBE, 0, 1, req[2]};
        } else if (type == 0xA3 || type == 0xAC) {
            // 80, then the length as L, 81 L or 82 Lhi Llo, then records of index, length, APDU
            int at = 5;
            if ((req[at] & 0xFF) == 0x81) at += 1;
            else if ((req[at] & 0xFF) == 0x82) at += 2;
            at += 1;
            byte[] apdu = Arrays.copyOfRange(req, at + 2, at + 2 + (req[at + 1] & 0xFF));
            byte[] response = (type == 0xA3 ? userCard : esam).process(apdu);
            byte[] record = concat(new byte[]{req[at], (byte) response.length}, response);
            int n = record.length;
            byte[] length = n < 0x80 ? new byte[]{(byte) n}
                    : n < 0x100 ? new byte[]{(byte) 0x81, (byte) n} : new byte[]{(byte) 0x82, (byte) (n >> 8), (byte) n};
            byte[] tlv = concat(new byte[]{(byte) 0x81}, length, record);
            reply = concat(new byte[]{(byte) (type + 0x10), 0, 0, (byte) tlv.length, (byte) (tlv.length >> 8)}, tlv);
        } else {
            return;
        }
        notifySdk(frames(reply));
    }

    /** wjOBU's framing: the reply in 0x50 packs, as notifications of at most 20 bytes. */
    public static List<byte[]> packs(byte[] reply) {
        List<byte[]> notifications = new ArrayList<>();
        int count = Math.max(1, (reply.length + PACK_DATA - 1) / PACK_DATA);
        for (int i = 0; i < count; i++) {
            int len = Math.min(PACK_DATA, reply.length - i * PACK_DATA);
            int number = i == 0 ? count : i + 1;
            byte[] pack = new byte[len + 5];
            pack[0] = 0x50;
            pack[1] = (byte) ((i == 0 ? 0x80 : 0) | (number >> 8));
            pack[2] = (byte) number;
            pack[3] = (byte) len;
            System.arraycopy(reply, i * PACK_DATA, pack, 4, len);
            for (int k = 0; k < len + 4; k++) pack[len + 4] ^= pack[k];
            split(pack, notifications);
        }
        return notifications;
    }

    /** WJBleAPI's framing: the reply in FE 01 / 33 frames, as notifications of at most 20 bytes. */
    public static List<byte[]> frames(byte[] reply) {
        List<byte[]> notifications = new ArrayList<>();
        int count = (reply.length + FRAME_DATA - 1) / FRAME_DATA;
        for (int f = 0; f < count; f++) {
            int len = Math.min(FRAME_DATA, reply.length - f * FRAME_DATA);
            byte[] inner = new byte[len + 5];
            inner[0] = 0x33;
            inner[1] = 0x01;
            inner[2] = (byte) (f == 0 ? 0x80 + count - 1 : count - 1 - f);
            inner[3] = (byte) len;
            System.arraycopy(reply, f * FRAME_DATA, inner, 4, len);
            for (int k = 1; k < len + 4; k++) inner[len + 4] ^= inner[k];
            int total = 12 + inner.length + 2;
            split(concat(new byte[]{(byte) 0xFE, 0x01, (byte) (total >> 8), (byte) total,
                    0x75, 0x31, 0x00, (byte) (f + 1), 0x0A, 0x00, 0x12, (byte) inner.length}, inner, new byte[]{0x18, 0x00}),
                    notifications);
        }
        return notifications;
    }

    private static void split(byte[] bytes, List<byte[]> notifications) {
        for (int at = 0; at < bytes.length; at += 20) {
            notifications.add(Arrays.copyOfRange(bytes, at, Math.min(at + 20, bytes.length)));
        }
    }

    /** Sends notifications on the notify characteristic, through the SDK's callback. */
    private void notifySdk(List<byte[]> notifications) {
        BluetoothGatt g;
        BluetoothGattCallback callback;
        BluetoothGattCharacteristic characteristic;
        synchronized (this) {
            g = gatt;
            callback = sdk;
            characteristic = notify;
        }
        if (callback == null) return;
        for (byte[] value : notifications) {
            characteristic.setValue(value);
            callback.onCharacteristicChanged(g, characteristic);
        }
    }

    private static byte[] typed(int type, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        return typed(type, bytes);
    }

    private static byte[] typed(int type, byte[] data) {
        return concat(new byte[]{(byte) type, 0, (byte) data.length, (byte) (data.length >> 8)}, data);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    static String hexText(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02X", b));
        return text.toString();
    }

    /** Passes the callbacks that the SDK's calls raise on to its own, and feeds each written block to the OBU. */
    private class Forwarder extends BluetoothGattCallback {
        private final BluetoothGattCallback sdk;

        Forwarder(BluetoothGattCallback sdk) {
            this.sdk = sdk;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            sdk.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            sdk.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            sdk.onCharacteristicWrite(g, c, status);
            hear(c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            sdk.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            sdk.onDescriptorWrite(g, d, status);
        }
    }

    /**
     * One plain card: SELECT (A4) by file id, READ BINARY (B0) of the selected file or by short
     * id, GET CHALLENGE (84); anything else is 6D00. A short id names the file whose 2-byte id
     * has that value, such as 0015 for 0x15.
     */
    public static class Card {
        private final Map<String, byte[]> files = new HashMap<>();
        private final SecureRandom random = new SecureRandom();
        private byte[] selected;

        Card(Map<String, String> hexFiles) {
            hexFiles.forEach((id, content) -> files.put(id.toUpperCase(), hex(content)));
        }

        synchronized byte[] process(byte[] apdu) {
            int p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
            int p3 = apdu.length > 4 ? apdu[4] & 0xFF : 0;
            switch (apdu[1] & 0xFF) {
                case 0xA4: {
                    byte[] file = files.get(hexText(Arrays.copyOfRange(apdu, 5, 5 + p3)));
                    if (file == null) return new byte[]{0x6A, (byte) 0x82};
                    selected = file;
                    return new byte[]{(byte) 0x90, 0x00};
                }
                case 0xB0: {
                    boolean shortId = (p1 & 0x80) != 0;
                    byte[] file = shortId ? files.get(String.format("%04X", p1 & 0x1F)) : selected;
                    int offset = shortId ? p2 : (p1 << 8) | p2;
                    if (file == null) return new byte[]{0x6A, (byte) 0x82};
                    if (offset > file.length) return new byte[]{0x6B, 0x00};
                    int end = p3 == 0 ? file.length : Math.min(file.length, offset + p3);
                    return concat(Arrays.copyOfRange(file, offset, end), new byte[]{(byte) 0x90, 0x00});
                }
                case 0x84: {
                    byte[] challenge = new byte[p3];
                    random.nextBytes(challenge);
                    return concat(challenge, new byte[]{(byte) 0x90, 0x00});
                }
                default:
                    return new byte[]{0x6D, 0x00};
            }
        }
    }
}
