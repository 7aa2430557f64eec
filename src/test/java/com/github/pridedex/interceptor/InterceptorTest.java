/*
 * Tests proxies that present a target object through an interface, optionally with a handler
 * object in the call path and converters that translate between the interface's types and the
 * target's types. Each test builds a proxy through `Interceptor`'s static factories, a builder or
 * a reusable template, then calls it and checks results, side effects on the target and the
 * handler, and exceptions. A null handler means calls go to the target alone.
 */
package com.github.pridedex.interceptor;

import com.github.pridedex.interceptor.annotation.Result;
import com.github.pridedex.interceptor.util.Utils;
import example.Breeds;
import example.Cat;
import example.CatBreed;
import example.Dog;
import example.DogBreed;
import example.abs.Animal;
import example.abs.Test.BreedConverter;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class InterceptorTest {

    /**
     * `getName` is abstract and `greet` is a default method built on it, so the proxy must supply
     * `getName` from the target while still running the default body.
     */
    public interface Greeter {
        String getName();

        default String greet(String who) {
            return "hello " + who + " from " + getName();
        }
    }

    /**
     * Private class with private methods; the greeting test expects the proxy to reach `getName`
     * here even though neither the class nor the method is public.
     */
    private static class HiddenGreeter {
        private String getName() {
            return "hidden";
        }

        // Fewer parameters than Greeter.greet: skipped, so the default method runs.
        private String greet() {
            return "unused";
        }
    }

    public static class CountingHandler {
        int setCalls;
        Breeds seen;

        public String getName(@Result String result) {
            return result.toUpperCase();
        }

        public void setBreed(Breeds breeds) {
            setCalls++;
            seen = breeds;
        }
    }

    public static class WrongResultHandler {
        public String getName(@Result Object result) {
            return "never";
        }
    }

    /**
     * Registers `BreedConverter` for `Breeds` so Animal's `Breeds` values can map to the target's
     * own breed types; handler may be null.
     */
    private static Animal animal(Object handler, Object target) {
        return (Animal) Interceptor.builder(handler, target, Animal.class)
                .withConverter(Breeds.class, new BreedConverter())
                .buildProxy()
                .getProxy();
    }

    @Test
    public void handlerResultReplacesTargetResult() {
        Interceptor.Hyper hyper = (Interceptor.Hyper) Interceptor.getFor(
                new Interceptor.MyInterceptor(), new Interceptor.Original(), Interceptor.Hyper.class).getProxy();

        // The expected 6 equals the length of "abcdef".
        assertEquals(6, hyper.callMe("abcdef"));
    }

    @Test
    public void animalReachesCatAndDogThroughAliasesAndConverter() {
        Dog dog = new Dog("Auau", DogBreed.Y);
        Animal cat = animal(null, new Cat("Miau", CatBreed.A));
        Animal dogAnimal = animal(null, dog);

        assertEquals("Miau", cat.getName());
        assertEquals(Breeds.A, cat.getBreed());
        assertEquals("Auau", dogAnimal.getName());
        assertEquals(Breeds.Y, dogAnimal.getBreed());

        // The write goes through the converter in the other direction: `Breeds.X` must reach the
        // dog as `DogBreed.X`.
        dogAnimal.setBreed(Breeds.X);
        assertEquals(DogBreed.X, dog.getDogBreed());
    }

    @Test
    public void errorPaths() throws NoSuchMethodException {
        // A bare `Object` has no `getName`, so the call fails and the message names the missing
        // method.
        IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> animal(null, new Object()).getName());
        assertTrue(missing.getMessage(), missing.getMessage().contains("getName()"));

        // Same target as elsewhere but no converter is registered, so `getBreed` fails instead of
        // mapping `CatBreed.A`.
        Animal noConverter = (Animal) Interceptor.builder(null, new Cat("Miau", CatBreed.A), Animal.class)
                .buildProxy().getProxy();
        RuntimeException convert = assertThrows(RuntimeException.class, noConverter::getBreed);
        assertTrue(convert.getMessage(), convert.getMessage().startsWith("Cannot find converter"));

        assertThrows(IllegalStateException.class,
                () -> animal(new WrongResultHandler(), new Cat("Miau", CatBreed.A)).getName());

        // The message for a bad argument names only the bad ones; a boxed int fits an int.
        assertEquals("", Utils.findIllegal(String.class.getMethod("charAt", int.class), 1));
    }

    @Test
    public void handlerMethodOfTheSameNameRunsOnceWithTheCallersArguments() {
        Cat cat = new Cat("Miau", CatBreed.A);
        CountingHandler handler = new CountingHandler();
        Animal animal = animal(handler, cat);

        assertEquals("MIAU", animal.getName());

        animal.setBreed(Breeds.B);
        assertEquals(1, handler.setCalls);
        assertEquals(Breeds.B, handler.seen);
        assertEquals(CatBreed.B, cat.getCatBreed());

        // The handler has no getBreed: the result stays as it is.
        assertEquals(Breeds.B, animal.getBreed());
    }

    @Test
    public void defaultMethodsNonPublicTargetsAndFields() {
        // Passes a null handler.
        Greeter greeter = (Greeter) Interceptor.getFor(null, new HiddenGreeter(), Greeter.class).getProxy();
        assertEquals("hello Ann from hidden", greeter.greet("Ann"));

        Proxy<Animal> proxy = Interceptor.builder(null, new Cat("Miau", CatBreed.A), Animal.class).buildProxy();
        // `accessField` reads the target's fields by name, and an unknown name throws.
        assertEquals("Miau", proxy.accessField("name"));
        assertEquals(CatBreed.A, proxy.accessField("catBreed"));
        assertThrows(RuntimeException.class, () -> proxy.accessField("nowhere"));
    }

    @Test
    public void templateAppliesItsConvertersToEachTarget() {
        // Converters are set once on the template and used by each proxy or builder it produces.
        ProxyBuilder.Template template = Interceptor.template().withConverter(Breeds.class, new BreedConverter());
        Class<?>[] interfaces = {Animal.class};

        Animal cat = (Animal) template.applyAsProxy(null, new Cat("Miau", CatBreed.B), interfaces).getProxy();
        assertEquals(Breeds.B, cat.getBreed());

        Dog dog = new Dog("Auau", DogBreed.Y);
        Animal dogAnimal = (Animal) template.applyAsBuilder(null, dog, interfaces).buildProxy().getProxy();
        dogAnimal.setBreed(Breeds.X);
        assertEquals(DogBreed.X, dog.getDogBreed());
    }
}
