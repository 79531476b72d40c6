/*
 * Mixin accessor interface whose two getters return the list fields field_62988 and field_62987 of
 * class_11689.class_12050, read by NameTagFeatureRendererMixin.
 */
package dev.drarilix.tiertagger.mixin;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11661;
import net.minecraft.class_11689;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the normal and see-through nametag batches of class_11689$class_12050. */
@Environment(EnvType.CLIENT)
@Mixin(class_11689.class_12050.class)
public interface NameTagStorageAccessor {
    /**
     * Each string must match the target field name exactly, or applying the mixin fails.
     */
    @Accessor("field_62988")
    List<class_11661.class_11672> uwuNormal();

    @Accessor("field_62987")
    List<class_11661.class_11672> uwuSeeThrough();

}
