// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec): here a two-way mapping
// between a value and the stand-in's NBT tags, the one format this host stores.
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public interface Codec<A> {

    /**
     * Encoding and decoding return the value directly, with no DataResult to report failure,
     * unlike DataFixerUpper.
     */
    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override
            public Tag encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Tag tag) {
                return decoder.apply(tag);
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), tag -> to.apply(decode(tag)));
    }
}
