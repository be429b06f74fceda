// Stand-in for Minecraft (a host no registry serves): the bytes of one packet. What is written is read
// back in the same order; a tag travels as its text form.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(written);
    private DataInputStream in;

    private interface Write {
        void to(DataOutputStream out) throws IOException;
    }

    private interface Read<T> {
        T from(DataInputStream in) throws IOException;
    }

    private FriendlyByteBuf write(Write write) {
        try {
            write.to(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    private <T> T read(Read<T> read) {
        // The bytes are taken once, at the first read, so anything written after that cannot be
        // read, unlike Minecraft's buffer, which keeps separate read and write positions.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(written.toByteArray()));
        try {
            return read.from(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FriendlyByteBuf writeInt(int value) {
        return write(out -> out.writeInt(value));
    }

    public int readInt() {
        return read(DataInputStream::readInt);
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return write(out -> out.writeBoolean(value));
    }

    public boolean readBoolean() {
        return read(DataInputStream::readBoolean);
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        return write(out -> {
            out.writeLong(id.getMostSignificantBits());
            out.writeLong(id.getLeastSignificantBits());
        });
    }

    public UUID m_130259_() {
        return read(in -> new UUID(in.readLong(), in.readLong()));
    }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        byte[] text = tag == null ? null : tag.toString().getBytes(StandardCharsets.UTF_8);
        return write(out -> {
            out.writeBoolean(text != null);
            if (text != null) {
                out.writeInt(text.length);
                out.write(text);
            }
        });
    }

    public CompoundTag m_130260_() {
        String text = read(in -> {
            if (!in.readBoolean()) return null;
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        });
        try {
            return text == null ? null : TagParser.m_129359_(text);
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
