/*
 * Wraps selected baked models so each face is replaced by the pieces that a ConformingQuadMesh,
 * built over all of the model's faces, assigns to it. During model baking, register swaps in the
 * wrappers. The constructor reads each side's quads once and rebuilds them, blending colour,
 * texture and light values from the original corners. The getQuads overloads then serve these
 * fixed lists.
 */
package dev.caltalin.presentation.block

import com.mojang.blaze3d.vertex.PoseStack
import java.util.IdentityHashMap
import kotlin.math.roundToInt
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.block.model.BakedQuad
import net.minecraft.client.resources.model.BakedModel
import net.minecraft.core.Direction
import net.minecraft.util.RandomSource
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState
import net.neoforged.neoforge.client.event.ModelEvent
import net.neoforged.neoforge.client.model.BakedModelWrapper
import net.neoforged.neoforge.client.model.IQuadTransformer.COLOR
import net.neoforged.neoforge.client.model.IQuadTransformer.POSITION
import net.neoforged.neoforge.client.model.IQuadTransformer.STRIDE
import net.neoforged.neoforge.client.model.IQuadTransformer.UV0
import net.neoforged.neoforge.client.model.IQuadTransformer.UV2
import net.neoforged.neoforge.client.model.data.ModelData
import org.slf4j.LoggerFactory

class ConformingBakedModel(original:BakedModel):BakedModelWrapper<BakedModel>(original){
/**
 * Only the seven listed nexus_storage paths are wrapped. The identity map gives keys that share
 * one model instance a single wrapper, and faces are counted only when a wrapper is first created.
 */
companion object{fun register(event:ModelEvent.ModifyBakingResult){val models=IdentityHashMap<BakedModel,ConformingBakedModel>();val conformedFaces=LinkedHashMap<String,Int>();event.models.replaceAll{key,model->if(key.id().namespace!="nexus_storage"||(key.id().path!="server"&&key.id().path!="terminal"&&key.id().path!="external_interface"&&key.id().path!="creative_energy_source"&&key.id().path!="importer"&&key.id().path!="exporter"&&key.id().path!="external_storage"))model else models.getOrPut(model){ConformingBakedModel(model).also{conformedFaces.merge(key.id().path,it.quads.values.sumOf{faces->faces.size},Int::plus)}}};LoggerFactory.getLogger(ConformingBakedModel::class.java).info("Conformed {} Nexus infrastructure models ({} baked faces)",models.size,conformedFaces.values.sum());LoggerFactory.getLogger(ConformingBakedModel::class.java).info("Conformed face totals: {}",conformedFaces)}}
/**
 * Maps each side to its rebuilt faces, with null holding unculled faces. Init relies on
 * associateWith keeping side order, so the iterator gives each side back exactly its own pieces.
 */
private val quads:Map<Direction?,List<BakedQuad>>
// All faces are conformed against one shared mesh, then handed back to their original sides in order.
init{val source=(listOf<Direction?>(null)+Direction.entries).associateWith{original.getQuads(null,it,RandomSource.create(0L),ModelData.EMPTY,null)};val originals=source.values.flatten();val rectangles=ConformingQuadMesh(originals.map{(0..3).map{value->point(it.vertices,value)}}).quads;val conformed=originals.mapIndexed{index,quad->conform(quad,rectangles[index])}.iterator();quads=source.mapValues{it.value.flatMap{conformed.next()}}}

/**
 * State, random source, model data and render type are ignored, since the quads were gathered once
 * with seed 0 and empty data.
 */
override fun getQuads(state:BlockState?,side:Direction?,random:RandomSource)=quads[side]?:emptyList()

override fun getQuads(state:BlockState?,side:Direction?,random:RandomSource,data:ModelData,type:RenderType?)=quads[side]?:emptyList()

/**
 * Returning this keeps item rendering on the rebuilt quads.
 */
override fun getRenderPasses(stack:ItemStack,fabulous:Boolean):List<BakedModel> =listOf(this)

/**
 * The wrapped model still transforms the pose stack, but this wrapper is returned so its quads are
 * drawn.
 */
override fun applyTransform(context:ItemDisplayContext,poses:PoseStack,left:Boolean):BakedModel{originalModel.applyTransform(context,poses,left);return this}
/**
 * A face left as one rectangle is kept unchanged. Otherwise each rectangle becomes a new quad
 * whose attributes are blended by weights, while its positions come straight from the mesh.
 */
private fun conform(quad:BakedQuad,rectangles:List<List<ConformingQuadMesh.Vertex>>):List<BakedQuad>{if(rectangles.size==1)return listOf(quad);return rectangles.map{rectangle->val vertices=IntArray(STRIDE*4);rectangle.forEachIndexed{index,vertex->val data=interpolate(quad.vertices,vertex.weights);repeat(3){data[POSITION+it]=vertex.position[it].toRawBits()};data.copyInto(vertices,index*STRIDE)};BakedQuad(vertices,quad.tintIndex,quad.direction,quad.sprite,quad.isShade,false)}}
/**
 * Other fields are copied from the first vertex. Colour is blended per 8-bit channel and UV2 per
 * 16-bit half, each value rounded and clamped. For example, weights 0.5 and 0.5 on red values 255
 * and 0 give 127.5, which is stored as 128.
 */
private fun interpolate(source:IntArray,weights:FloatArray):IntArray{val destination=source.copyOfRange(0,STRIDE);listOf(POSITION,POSITION+1,POSITION+2,UV0,UV0+1).forEach{offset->destination[offset]=(0..3).fold(0f){value,vertex->value+Float.fromBits(source[vertex*STRIDE+offset]).times(weights[vertex])}.toRawBits()};listOf(COLOR to 8,UV2 to 16).forEach{(offset,bits)->var packed=0;val mask=(1 shl bits)-1;(0 until 32 step bits).forEach{shift->val value=(0..3).fold(0f){sum,vertex->sum+(source[vertex*STRIDE+offset] ushr shift and mask).times(weights[vertex])};packed=packed or (value.roundToInt().coerceIn(0,mask)shl shift)};destination[offset]=packed};return destination}
/**
 * Reads the x, y and z floats of one corner.
 */
private fun point(vertices:IntArray,index:Int):AxisAlignedSeams.Point{val base=index*STRIDE+POSITION;return AxisAlignedSeams.Point(Float.fromBits(vertices[base]),Float.fromBits(vertices[base+1]),Float.fromBits(vertices[base+2]))}}
