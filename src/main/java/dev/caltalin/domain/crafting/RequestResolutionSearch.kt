/*
 * Lazily produces every way to meet one resource request, as the body of a sequence builder. It
 * first takes what a copy of the inventory already holds and, if that is enough, yields a single
 * resolution. Otherwise it checks for a cycle and the depth limit, then tries each producer recipe
 * and yields the variants that recipe builds for the whole shortfall. Where stock covers only some
 * of a recipe's runs, it also yields combinations of those runs with a recursive resolution of the
 * rest. Failures are left in the shared budget for the caller to read.
 */
package dev.caltalin.domain.crafting

import dev.caltalin.api.production.ProductionRecipe
import dev.caltalin.api.production.ProductionRecipeTemplate
import dev.caltalin.api.resource.ResourceKey
import dev.caltalin.api.resource.ResourceStack
import dev.caltalin.domain.recipe.RecipeCatalog

internal class RequestResolutionSearch(
  private val original: PlanningInventory,
  private val request: ResourceStack,
  private val path: List<ResourceKey>,
  private val budget: ProductionPlanner.SearchBudget,
  private val planner: ProductionPlanner,
  private val catalog: RecipeCatalog,
  private val mixedDepth: Int,
) : suspend (SequenceScope<ProductionPlanner.Resolution>) -> Unit {
  override suspend fun invoke(scope: SequenceScope<ProductionPlanner.Resolution>) {
    // Yielding is only allowed on the scope received as an extension receiver, so the work runs in such a lambda.
    val body: suspend SequenceScope<ProductionPlanner.Resolution>.() -> Unit = generate@{
      // Copying keeps the caller's inventory unchanged, and each run of the sequence starts again
      // from the same original.
      val inventory = original.copy()
      // The dependencies from this acquisition are joined to those of every resolution yielded
      // below.
      val acquired = inventory.acquire(request.key, request.amount)
      if (acquired.remaining == 0L) {
        yield(ProductionPlanner.Resolution(inventory, acquired.dependencies))
        return@generate
      }
      if (request.key in path) {
        budget.failure = PlanningProblem.Cycle(path + request.key)
        return@generate
      }
      if (path.size >= planner.limits.maxDepth) ProductionPlanner.reject(PlanningProblem.LimitExceeded("depth"))
      // This is set before any recipe is tried, so it stands when no candidate yields, though
      // later candidates may replace it.
      budget.failure = PlanningProblem.MissingResource(request.key, acquired.remaining)
      // sortedWith is stable, so recipes that OfferStockOrder ranks equal keep the order the
      // policy gave them.
      val ordered =
        planner.policy
          .order(catalog.producers(request.key))
          .sortedWith(
            OfferStockOrder(
              OfferPriorityOrder(),
              acquired,
              request,
              planner,
              inventory,
            ),
          )
      for (recipe in ordered) {
        budget.visitCandidate(recipe.id)
        try {
          val missing = ResourceStack(request.key, acquired.remaining)
          val variants =
            when (recipe) {
              is ProductionRecipe -> planner.produce(missing, recipe, inventory, catalog, path + request.key, budget)
              is ProductionRecipeTemplate ->
                planner.produceTemplate(missing, recipe, inventory, catalog, path + request.key, budget)
            }
          for (variant in variants) {
            yield(variant.copy(dependencies = acquired.dependencies + variant.dependencies))
          }
          // Ceiling division: a shortfall of 10 with an output of 4 per run gives 9 / 4 + 1 = 3
          // runs.
          val operations = (missing.amount - 1) / recipe.outputs.getValue(missing.key).toLong() + 1
          val partial = planner.stockedOperations(recipe, inventory, operations)
          // Taking the earlier example, stock enough for 2 of the 3 runs makes 8 now and leaves 2
          // for the recursive resolve.
          if (partial in 1..<operations) {
            if (mixedDepth >= planner.limits.maxDepth) {
              ProductionPlanner.reject(PlanningProblem.LimitExceeded("mixed recipes"))
            }
            // multiplyExact throws ArithmeticException on overflow, which the catch below records.
            val produced = Math.multiplyExact(partial, recipe.outputs.getValue(missing.key).toLong())
            val part = ResourceStack(missing.key, produced)
            val starts =
              when (recipe) {
                is ProductionRecipe -> planner.produce(part, recipe, inventory, catalog, path + request.key, budget)
                is ProductionRecipeTemplate ->
                  planner.produceTemplate(part, recipe, inventory, catalog, path + request.key, budget)
              }
            for (start in starts) {
              // The path is passed without this key, and mixedDepth grows by one, so the
              // mixed-recipe limit bounds this recursion.
              planner
                .resolve(
                  ResourceStack(missing.key, missing.amount - produced),
                  start.inventory,
                  catalog,
                  path,
                  budget,
                  mixedDepth + 1,
                )
                .forEach { following ->
                  yield(
                    following.copy(
                      dependencies = acquired.dependencies + start.dependencies + following.dependencies,
                    )
                  )
                }
            }
          }
        } catch (_: ArithmeticException) {
          // Only this recipe is dropped, and the loop goes on with the next candidate.
          budget.failure = PlanningProblem.QuantityOverflow
        }
      }
    }
    body.invoke(scope)
  }
}
