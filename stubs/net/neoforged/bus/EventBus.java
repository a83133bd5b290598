// Stand-in for NeoForge 21.1 net.neoforged.bus.EventBus: only the members this project calls.
package net.neoforged.bus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener((Class<T>) ListenerType.of(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(eventType, (Consumer<Object>) (Consumer<?>) consumer));
    }

    @Override
    public <T extends Event> T post(T event) {
        // Listeners run strictly in the order they were added, with none of the priorities
        // NeoForge supports.
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event)) continue;
            // Listeners added without receiveCanceled do not see an event once it is canceled.
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) break;
            listener.consumer().accept(event);
        }
        return event;
    }

    /**
     * Finds the event type of a listener the way TypeTools does for NeoForge: from the typed accept method of a
     * compiled class, or, for a lambda spun by LambdaMetafactory, from the instantiated method type of the
     * invokedynamic that created it at the addListener call site.
     */
    private static final class ListenerType {
        private static final byte[] LENGTHS = new byte[256];

        static {
            Arrays.fill(LENGTHS, (byte) 1);
            int[][] ranges = {{0x10, 0x10, 2}, {0x11, 0x11, 3}, {0x12, 0x12, 2}, {0x13, 0x14, 3}, {0x15, 0x19, 2},
                {0x36, 0x3a, 2}, {0x84, 0x84, 3}, {0x99, 0xa8, 3}, {0xa9, 0xa9, 2}, {0xb2, 0xb8, 3}, {0xb9, 0xba, 5},
                {0xbb, 0xbb, 3}, {0xbc, 0xbc, 2}, {0xbd, 0xbd, 3}, {0xc0, 0xc1, 3}, {0xc5, 0xc5, 4}, {0xc6, 0xc7, 3},
                {0xc8, 0xc9, 5}};
            for (int[] range : ranges) Arrays.fill(LENGTHS, range[0], range[1] + 1, (byte) range[2]);
        }

        static Class<?> of(Object listener) {
            Class<?> type = listener.getClass();
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals("accept") && method.getParameterCount() == 1 && !method.isBridge()
                        && method.getParameterTypes()[0] != Object.class) return method.getParameterTypes()[0];
            }
            StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                    .walk(frames -> frames.filter(f -> !f.getDeclaringClass().getPackageName().startsWith("net.neoforged.bus"))
                            .findFirst()).orElseThrow();
            try {
                Class<?> found = fromCallSite(caller, type.getInterfaces()[0]);
                if (found != null) return found;
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalArgumentException("Cannot read the call site of listener " + listener, e);
            }
            throw new IllegalArgumentException("Cannot resolve the event type of listener " + listener);
        }

        private static Class<?> fromCallSite(StackWalker.StackFrame frame, Class<?> lambdaInterface)
                throws IOException, ClassNotFoundException {
            Class<?> owner = frame.getDeclaringClass();
            byte[] bytes;
            try (InputStream in = owner.getResourceAsStream("/" + owner.getName().replace('.', '/') + ".class")) {
                if (in == null) return null;
                bytes = in.readAllBytes();
            }
            ByteBuffer b = ByteBuffer.wrap(bytes);
            b.position(8);
            int count = u2(b);
            int[] offsets = new int[count];
            for (int i = 1; i < count; i++) {
                int tag = b.get();
                offsets[i] = b.position();
                switch (tag) {
                    case 1 -> b.position(b.position() + 2 + (b.getShort(b.position()) & 0xFFFF));
                    case 5, 6 -> {
                        b.position(b.position() + 8);
                        i++;
                    }
                    case 7, 8, 16, 19, 20 -> b.position(b.position() + 2);
                    case 15 -> b.position(b.position() + 3);
                    default -> b.position(b.position() + 4);
                }
            }
            b.position(b.position() + 6);
            int interfaces = u2(b);
            b.position(b.position() + 2 * interfaces);
            skipMembers(b);
            int codeStart = -1;
            int codeLength = 0;
            int methods = u2(b);
            for (int m = 0; m < methods; m++) {
                b.position(b.position() + 2);
                String name = utf8(bytes, offsets, u2(b));
                String descriptor = utf8(bytes, offsets, u2(b));
                boolean target = name.equals(frame.getMethodName()) && descriptor.equals(frame.getDescriptor());
                int attributes = u2(b);
                for (int a = 0; a < attributes; a++) {
                    String attribute = utf8(bytes, offsets, u2(b));
                    int length = b.getInt();
                    if (target && attribute.equals("Code")) {
                        codeLength = b.getInt(b.position() + 4);
                        codeStart = b.position() + 8;
                    }
                    b.position(b.position() + length);
                }
            }
            if (codeStart < 0) return null;
            int[] bootstrapOffsets = null;
            int attributes = u2(b);
            for (int a = 0; a < attributes; a++) {
                String attribute = utf8(bytes, offsets, u2(b));
                int end = b.getInt() + b.position();
                if (attribute.equals("BootstrapMethods")) {
                    bootstrapOffsets = new int[u2(b)];
                    for (int i = 0; i < bootstrapOffsets.length; i++) {
                        bootstrapOffsets[i] = b.position();
                        b.position(b.position() + 2);
                        int arguments = u2(b);
                        b.position(b.position() + 2 * arguments);
                    }
                }
                b.position(end);
            }
            if (bootstrapOffsets == null) return null;
            String interfaceSuffix = ")L" + lambdaInterface.getName().replace('.', '/') + ";";
            String instantiated = null;
            for (int pc = 0; pc < frame.getByteCodeIndex() && pc < codeLength; pc += length(bytes, codeStart, pc)) {
                if ((bytes[codeStart + pc] & 0xFF) != 0xba) continue;
                int indy = offsets[u2(b, codeStart + pc + 1)];
                String invoked = utf8(bytes, offsets, u2(b, offsets[u2(b, indy + 2)] + 2));
                int bootstrap = bootstrapOffsets[u2(b, indy)];
                int handle = offsets[u2(b, bootstrap)];
                int handleClass = offsets[u2(b, offsets[u2(b, handle + 1)])];
                String factory = utf8(bytes, offsets, u2(b, handleClass));
                if (!factory.equals("java/lang/invoke/LambdaMetafactory") || !invoked.endsWith(interfaceSuffix)
                        || u2(b, bootstrap + 2) < 3) continue;
                instantiated = utf8(bytes, offsets, u2(b, offsets[u2(b, bootstrap + 8)]));
            }
            if (instantiated == null || !instantiated.startsWith("(L")) return null;
            String name = instantiated.substring(2, instantiated.indexOf(';')).replace('/', '.');
            return Class.forName(name, false, owner.getClassLoader());
        }

        private static int length(byte[] bytes, int codeStart, int pc) {
            int op = bytes[codeStart + pc] & 0xFF;
            int aligned = (pc + 4) & ~3;
            ByteBuffer b = ByteBuffer.wrap(bytes);
            return switch (op) {
                case 0xaa -> aligned + 12 + (b.getInt(codeStart + aligned + 8) - b.getInt(codeStart + aligned + 4) + 1) * 4 - pc;
                case 0xab -> aligned + 8 + b.getInt(codeStart + aligned + 4) * 8 - pc;
                case 0xc4 -> (bytes[codeStart + pc + 1] & 0xFF) == 0x84 ? 6 : 4;
                default -> LENGTHS[op];
            };
        }

        private static void skipMembers(ByteBuffer b) {
            int members = u2(b);
            for (int m = 0; m < members; m++) {
                b.position(b.position() + 6);
                int attributes = u2(b);
                for (int a = 0; a < attributes; a++) {
                    b.position(b.position() + 2);
                    b.position(b.position() + 4 + b.getInt(b.position()));
                }
            }
        }

        private static int u2(ByteBuffer b) {
            return b.getShort() & 0xFFFF;
        }

        private static int u2(ByteBuffer b, int position) {
            return b.getShort(position) & 0xFFFF;
        }

        private static String utf8(byte[] bytes, int[] offsets, int index) {
            int offset = offsets[index];
            int length = ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
            return new String(bytes, offset + 2, length, StandardCharsets.UTF_8);
        }
    }
}
