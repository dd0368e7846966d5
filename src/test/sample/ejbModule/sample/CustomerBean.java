package sample; public class CustomerBean {}
